/*
 * Draws the home screen's recently added movies section: a header whose action switches to the
 * Movies tab, then a horizontal strip of poster cards. The movies arrive as Compose State, so
 * reading the value inside the row content updates the strip when the list changes. Tapping a
 * poster turns the movie into a playable item and passes it to onPlay with an empty channel list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.PosterCard
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.navigation.Screen

/**
 * The LazyItemScope receiver means this can only be called from within a lazy list's item content.
 */
@Composable
fun LazyItemScope.HomeScreenItemContent(
    movies: State<List<Movie>>,
    onNavigateTab: (Screen) -> Unit,
    onPlay: (PlayableMedia, List<Channel>) -> Unit
) {
    Column {
        SectionHeader(
            title = stringResource(R.string.recently_added_movies),
            actionLabel = stringResource(R.string.action_see_all),
            onAction = { onNavigateTab(Screen.Movies) },
        )
        // contentPadding insets the first and last posters by 16dp but still lets cards scroll to
        // the screen edge.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Show only the first 20 movies in the home preview
            val snapshot = movies.value.take(20)
            // Keys by movie id so cards keep their state when the list refreshes; a repeated id
            // among the first 20 makes Compose throw.
            items(snapshot, key = { it.id }) { movie ->
                PosterCard(
                    title = movie.title,
                    subtitle = movie.year,
                    posterUrl = movie.posterUrl,
                    rating = movie.rating,
                    badge = if (IPTVRepository.isRecentlyAdded(movie.addedAt)) stringResource(R.string.badge_new) else null,
                    modifier = Modifier.width(115.dp),
                    placeholderIcon = Icons.Default.Movie,
                    onClick = { onPlay(movie.toPlayable(), emptyList()) }
                )
            }
        }
    }
}
