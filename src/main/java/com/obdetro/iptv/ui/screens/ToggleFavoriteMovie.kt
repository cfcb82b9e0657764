/*
 * Click handler that calls toggleFavorite on UserDataStore with the movie's favoriteKey.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Movie

internal class ToggleFavoriteMovie(
    private val userData: UserDataStore,
    private val movie: Movie,
) : () -> Unit {
    override fun invoke() {
        userData.toggleFavorite(movie.favoriteKey)
    }
}
