/*
 * Loads the live catalog inside IPTVRepository.loadSection under the label "live".
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials
import kotlinx.coroutines.flow.update

internal suspend fun loadLiveSection(api: XtreamCodesApi, credentials: Credentials) {
    // The update call applies the copy atomically, so section loads running at the same time each
    // keep their own status field.
    IPTVRepository.loadSection("live", { status -> IPTVRepository._catalogState.update { it.copy(live = status) } }) {
        loadLiveCatalog(api, credentials)
    }
}
