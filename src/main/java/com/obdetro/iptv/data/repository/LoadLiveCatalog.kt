/*
 * Hands live catalog loading straight to IPTVRepository.loadLive with the same API and
 * credentials.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials

internal suspend fun loadLiveCatalog(api: XtreamCodesApi, credentials: Credentials) {
    IPTVRepository.loadLive(api, credentials)
}
