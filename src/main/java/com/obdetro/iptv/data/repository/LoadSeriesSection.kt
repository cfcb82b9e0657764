/*
 * Loads the series catalog inside IPTVRepository.loadSection under the label "series".
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials
import kotlinx.coroutines.flow.update

internal suspend fun loadSeriesSection(api: XtreamCodesApi, credentials: Credentials) {
    // The status callback copies only the series field and leaves the live and movies statuses
    // untouched.
    IPTVRepository.loadSection("series", { status -> IPTVRepository._catalogState.update { it.copy(series = status) } }) {
        loadSeriesCatalog(api, credentials)
    }
}
