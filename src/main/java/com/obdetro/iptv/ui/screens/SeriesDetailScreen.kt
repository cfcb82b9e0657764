/*
 * Loads one series' details and shows them as a scrolling page, with a back button laid over it. A
 * LaunchedEffect keyed on seriesId and a retry counter fetches the details and moves the screen
 * from Loading to Loaded or Failed; Retry increments the counter, which runs the effect again. The
 * Loaded page shows a header, a play row, the plot when it is not blank, a season picker and that
 * season's episodes. The play row's episode comes from resumeTargetOf, computed over the user's
 * watch-progress map. Progress and favorites are collected from userData flows, so the page
 * recomposes when either changes.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.AppError
import com.obdetro.iptv.data.repository.AppException
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.LoadingView
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.components.appErrorMessage
import com.obdetro.iptv.ui.theme.deepBackground

/**
 * What the resume button offers: the most recently watched episode of the series if unfinished
 * (CONTINUE, or NEXT when it was queued as up next), the episode after it if finished (NEXT), and
 * otherwise the first episode (START). Null for a series without episodes.
 */
internal fun resumeTargetOf(details: SeriesDetails, progress: Map<String, WatchProgress>): ResumeTarget? {
    // A series with no episodes has no target, so the play row gets null.
    val first = details.episodes.firstOrNull() ?: return null
    // Only episodes that have a progress entry are kept, and the one with the newest updatedAt
    // wins. For example, E3 updated at 200 beats E5 updated at 100, whatever their order in the
    // list.
    val latest = details.episodes.mapNotNull { e -> progress[e.progressKey]?.let { e to it } }
        .maxByOrNull { it.second.updatedAt }
        ?: return ResumeTarget(first, ResumeKind.START)
    val (episode, entry) = latest
    // An unfinished entry points at that same episode, labelled NEXT rather than CONTINUE when it
    // was queued as up next.
    if (!entry.finished) return ResumeTarget(episode, if (entry.upNext) ResumeKind.NEXT else ResumeKind.CONTINUE)
    // When the latest episode is finished and nextEpisode returns null, the button falls back to
    // START on the first episode.
    return details.nextEpisode(episode.id)?.let { ResumeTarget(it, ResumeKind.NEXT) } ?: ResumeTarget(first, ResumeKind.START)
}

@Composable
fun SeriesDetailScreen(seriesId: String, onBack: () -> Unit, onPlay: (PlayableMedia) -> Unit) {
    val userData = IPTVRepository.userData
    // The state is keyed on seriesId, so opening another series starts again from Loading instead
    // of showing the old details.
    var state by remember(seriesId) { mutableStateOf<DetailState>(DetailState.Loading) }
    // This is a retry counter. It is a LaunchedEffect key, so each increment restarts the load.
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(seriesId, attempt) {
        // Each run resets the state to Loading first, so a retry shows the spinner rather than the
        // old error.
        state = DetailState.Loading
        // A failure that is not an AppException is wrapped as UNKNOWN with its message, so Failed
        // always holds an AppException for appErrorMessage.
        state = IPTVRepository.getSeriesDetails(seriesId).fold(
            onSuccess = { DetailState.Loaded(it) },
            onFailure = { DetailState.Failed(it as? AppException ?: AppException(AppError.UNKNOWN, it.message)) },
        )
    }
    // This is held as a State rather than delegated, so EpisodeItem can read .value itself and the
    // remember key below can see each new map.
    val progressState = userData.progress.collectAsState()
    val favorites by userData.favorites.collectAsState()
    // The plot's expanded flag starts collapsed for each series.
    val plotExpanded = remember(seriesId) { mutableStateOf(false) }
    // -1 until the user picks a season; the resume target's season is shown until then.
    val selectedSeason = remember(seriesId) { mutableIntStateOf(-1) }

    Box(Modifier.fillMaxSize().background(deepBackground)) {
        when (val s = state) {
            DetailState.Loading -> LoadingView(stringResource(R.string.loading_episodes), Modifier.fillMaxSize())
            is DetailState.Failed -> MessageView(
                Icons.Default.ErrorOutline, appErrorMessage(s.error), Modifier.fillMaxSize(),
                actionLabel = stringResource(R.string.action_retry), onAction = { attempt++ },
            )
            is DetailState.Loaded -> {
                val details = s.details
                val series = details.series
                // The target is recomputed only when the details or the progress map change.
                val resume = remember(details, progressState.value) { resumeTargetOf(details, progressState.value) }
                // The picked season comes first, then the resume episode's season, then the first
                // season. For example, with no pick (-1) and a resume target of S2E4, season 2 is
                // shown.
                val season = details.seasons.firstOrNull { it.number == selectedSeason.intValue }
                    ?: details.seasons.firstOrNull { it.number == resume?.episode?.seasonNumber }
                    ?: details.seasons.firstOrNull()
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                    item { SeriesDetailHeader(series, details) }
                    // The favorite flag is whether the series' favoriteKey is in the collected
                    // favorites set.
                    item { PlayRowContent(resume, onPlay, series, userData, series.favoriteKey in favorites)(this) }
                    if (series.plot.isNotBlank()) item { PlotText(series, plotExpanded)(this) }
                    // If the season exists but has no episodes, the empty message shows and the
                    // season row still follows, so the user can switch seasons.
                    if (season == null || season.episodes.isEmpty()) {
                        item { MessageView(Icons.Default.Tv, stringResource(R.string.empty_episodes), Modifier.fillMaxWidth()) }
                    }
                    if (season != null) {
                        item { with(SeasonRowItem(details, season, selectedSeason)) { invoke() } }
                        val episodes: List<Episode> = season.episodes
                        // Rows are keyed by episode id, so ids within a season must be unique,
                        // because LazyColumn rejects duplicate keys.
                        items(
                            count = episodes.size,
                            key = EpisodeKeyAt({ (it as Episode).id }, episodes),
                            contentType = EpisodeContentTypeAt(EpisodeItemsDefaultContentType, episodes),
                        ) { index -> EpisodeItem(episodes, resume, onPlay, series, progressState)(this, index) }
                    }
                }
            }
        }
        // The button is drawn after the content inside the Box, so it sits on top of it in the
        // loading, error and loaded states alike.
        IconButton(onClick = onBack, modifier = Modifier.padding(8.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back), tint = Color.White)
        }
    }
}
