/*
 * Two renderers that a lazy list calls with an item index to draw one movie: a poster card for
 * browsing rows and a My List row for favourites. Each looks the movie up in its own list, so
 * indices must fall within that list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.MyListItemRow
import com.obdetro.iptv.ui.components.PosterCard

/**
 * Tapping a poster plays the movie with an empty channel list.
 */
class MovieItemContent(
    private val items: List<Movie>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
) {
    /**
     * The new badge appears only when IPTVRepository.isRecentlyAdded accepts the movie's addedAt;
     * otherwise the card shows no badge.
     */
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val movie = items[index]
        PosterCard(
            movie.title, movie.year, movie.posterUrl, { onPlay(movie.toPlayable(), emptyList()) },
            Modifier.width(115.dp),
            rating = movie.rating,
            badge = if (IPTVRepository.isRecentlyAdded(movie.addedAt)) stringResource(R.string.badge_new) else null,
        )
    }
}

/** My List row for a favourite movie. */
class FavoriteMovieItemContent(
    private val items: List<Movie>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val removeLabel: String,
    private val userData: UserDataStore,
) {

    /**
     * listOfNotNull drops a null year, so the subtitle reads as the type label and year joined by
     * " • ", or just the type label. The remember calls rebuild the open and remove handlers only
     * when their inputs change.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        MyListItemRow(
            title = movie.title,
            subtitle = listOfNotNull(stringResource(R.string.type_movie), movie.year)
                .joinToString(" • "),
            imageUrl = movie.posterUrl,
            onOpen = remember(onPlay, movie) { PlayFavoriteMovie(onPlay, movie) },
            removeActionIcon = Icons.Default.Favorite,
            removeDescription = removeLabel,
            onRemoveClick = remember(userData, movie) { ToggleFavoriteMovie(userData, movie) },
        )
    }
}
