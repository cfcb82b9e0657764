/*
 * Loads the movies catalog inside IPTVRepository.loadSection under the label "movies".
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials
import kotlinx.coroutines.flow.update

internal suspend fun loadMoviesSection(api: XtreamCodesApi, credentials: Credentials) {
    // Each status goes only into the movies field, and the copy keeps the live and series statuses
    // as they are.
    IPTVRepository.loadSection("movies", { status -> IPTVRepository._catalogState.update { it.copy(movies = status) } }) {
        loadMoviesCatalog(api, credentials)
    }
}
