/*
 * Composable that draws one movie from a fixed list as a poster card; clicking it plays the movie
 * through onPlay with an empty channel list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.width
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.ui.components.PosterCard

private class SearchMovieItemContent(
    private val items: List<Movie>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or the lookup throws.
        val movie = items[index]
        // Arguments are positional, so their order must match PosterCard's parameters; the 112.dp
        // width keeps every card the same size.
        PosterCard(
            movie.title,
            movie.year,
            movie.posterUrl,
            { onPlay(movie.toPlayable(), emptyList()) },
            Modifier.width(112.dp),
            movie.rating,
        )
    }
}
