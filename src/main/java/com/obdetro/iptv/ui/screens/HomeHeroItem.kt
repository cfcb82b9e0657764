/*
 * Builds the single hero card at the top of the home list. A non-empty continue-watching list
 * takes priority, and its first entry becomes a resume card. Otherwise the featured movie, if
 * there is one, becomes a play card with a favorite toggle. With neither, nothing is drawn.
 * Playback requests go through onPlay with an empty channel list, and favorite state is read from
 * favorites during composition.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.HeroCard
import com.obdetro.iptv.ui.components.progressSubtitle

internal class HomeHeroItem(
    private val continueWatching: List<WatchProgress>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val featuredMovie: Movie?,
    private val onOpenSeries: (String) -> Unit,
    private val favorites: State<Set<String>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        when {
            continueWatching.isNotEmpty() -> {
                // Only the first entry is shown, so the order of continueWatching decides which
                // item is offered for resuming.
                val featured = continueWatching.first()
                // Copied into a local so it can be smart-cast to non-null inside the onSecondary
                // lambda. When it is null, both the secondary label and its handler are null,
                // which leaves out the series action.
                val seriesId = featured.seriesId
                HeroCard(
                    posterUrl = featured.posterUrl,
                    eyebrow = stringResource(R.string.continue_watching),
                    title = featured.title,
                    subtitle = progressSubtitle(featured),
                    actionLabel = stringResource(R.string.action_continue),
                    onAction = { onPlay(IPTVRepository.playableFor(featured), emptyList()) },
                    progressFraction = featured.fraction,
                    secondaryLabel = if (seriesId != null) stringResource(R.string.action_view_series) else null,
                    secondaryIcon = Icons.Default.VideoLibrary,
                    onSecondary = if (seriesId != null) ({ onOpenSeries(seriesId) }) else null,
                )
            }
            featuredMovie != null -> {
                // Reading favorites.value during composition makes the card recompose whenever the
                // set changes, so the label and icon switch after toggleFavorite updates it.
                val isFav = featuredMovie.favoriteKey in favorites.value
                HeroCard(
                    posterUrl = featuredMovie.posterUrl,
                    eyebrow = stringResource(R.string.recently_added),
                    title = featuredMovie.title,
                    subtitle = featuredMovie.toPlayable().subtitle,
                    actionLabel = stringResource(R.string.action_play),
                    onAction = { onPlay(featuredMovie.toPlayable(), emptyList()) },
                    secondaryLabel = stringResource(
                        if (isFav) R.string.in_my_list else R.string.add_to_my_list
                    ),
                    secondaryIcon = if (isFav) Icons.Default.Check else Icons.Default.Add,
                    onSecondary = { IPTVRepository.userData.toggleFavorite(featuredMovie.favoriteKey) },
                )
            }
        }
    }
}
