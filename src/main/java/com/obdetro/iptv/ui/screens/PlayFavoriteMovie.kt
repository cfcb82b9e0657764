/*
 * Click handler that converts a movie to playable media and calls onPlay with it and an empty
 * channel list.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable

internal class PlayFavoriteMovie(
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val movie: Movie,
) : () -> Unit {
    override fun invoke() {
        onPlay(movie.toPlayable(), emptyList())
    }
}
