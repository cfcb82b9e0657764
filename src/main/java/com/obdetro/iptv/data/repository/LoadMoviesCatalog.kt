/*
 * Hands movie catalog loading straight to IPTVRepository.loadMovies with the same API and
 * credentials.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials

internal suspend fun loadMoviesCatalog(api: XtreamCodesApi, credentials: Credentials) {
    IPTVRepository.loadMovies(api, credentials)
}
