/*
 * Grid cell composable that draws the movie at an index of the current search results as a poster
 * card; tapping plays it via onPlay with an empty channel list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.PosterCard

internal class SearchMoviePosterItem(
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val results: MutableState<SearchResults>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Reads results.value at composition, so index must be valid for the current movie list.
        val movie = results.value.movies[index]
        PosterCard(movie.title, movie.year, movie.posterUrl, { onPlay(movie.toPlayable(), emptyList()) }, rating = movie.rating)
    }
}
