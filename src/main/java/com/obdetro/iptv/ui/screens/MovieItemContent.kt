package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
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

class MovieItemContent(
    private val items: List<Movie>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val movie = items[index]
        // Movies carry no channel list, so playback always receives an empty one. The badge is
        // null, and so not shown, unless the movie was recently added.
        PosterCard(
            movie.title, movie.year, movie.posterUrl, { onPlay(movie.toPlayable(), emptyList()) },
            Modifier.width(115.dp),
            rating = movie.rating,
            badge = if (IPTVRepository.isRecentlyAdded(movie.addedAt)) stringResource(R.string.badge_new) else null,
        )
    }
}
