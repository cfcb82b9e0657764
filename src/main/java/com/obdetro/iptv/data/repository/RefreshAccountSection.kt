/*
 * Refreshes account information through IPTVRepository.refreshAccountInfo, without the loadSection
 * wrapper that the catalog sections use.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials

internal suspend fun refreshAccountSection(api: XtreamCodesApi, credentials: Credentials) {
    IPTVRepository.refreshAccountInfo(api, credentials)
}
