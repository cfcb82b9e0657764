/*
 * Hands series catalog loading straight to IPTVRepository.loadSeries with the same API and
 * credentials.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials

internal suspend fun loadSeriesCatalog(api: XtreamCodesApi, credentials: Credentials) {
    IPTVRepository.loadSeries(api, credentials)
}
