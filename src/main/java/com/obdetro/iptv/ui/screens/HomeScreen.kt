/*
 * Builds the home screen from the repository's catalog and user-data flows. It derives three
 * remembered values from them (resume list, channel row, featured movie), then picks one of four
 * views. A full-screen view covers the first load, a failure or an empty catalog, and a scrolling
 * list of sections is shown once any content exists. In that list each horizontal section is
 * wrapped by ContentRow and appears only when its data is non-empty, with RefreshBar or ErrorBar
 * above while a reload runs or after it partly fails. Both the full-screen views and ErrorBar
 * retry through IPTVRepository.refreshCatalog().
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.continueWatchingOf
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.ChannelCard
import com.obdetro.iptv.ui.components.LoadingView
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.components.RNXBottomBar
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.accentBlue
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.liveRed
import com.obdetro.iptv.ui.theme.textSecondary

/** Pantalla principal: hero del contenido reanudable + secciones horizontales. */
@Composable
fun HomeScreen(
    onNavigateTab: (Screen) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
    onOpenSeries: (String) -> Unit,
    onOpenLiveCategory: (String) -> Unit
) {
    // Each collected flow recomposes HomeScreen on every emission, so the branch choice and the
    // remembered values below are re-evaluated whenever the repository publishes.
    val channels by IPTVRepository.channels.collectAsState()
    val movies by IPTVRepository.movies.collectAsState()
    val series by IPTVRepository.series.collectAsState()
    val liveCategories by IPTVRepository.liveCategories.collectAsState()
    val catalog by IPTVRepository.catalogState.collectAsState()
    val progress by IPTVRepository.userData.progress.collectAsState()
    val favorites by IPTVRepository.userData.favorites.collectAsState()

    // Recomputed only when the progress map changes; take(20) keeps the first 20 entries in the
    // order continueWatchingOf returns them.
    val continueWatching = remember(progress) {
        continueWatchingOf(progress.values).take(20)
    }
    // Favorites are placed first and all channels appended, and distinctBy keeps the first
    // occurrence, so each favorite appears once and at the front. Example: channels A, B, C with C
    // a favorite gives C, A, B, C, then C, A, B. Favorites are matched by favoriteKey, while
    // duplicates are removed by id.
    val homeChannels = remember(channels, favorites) {
        (channels.filter { favorites.contains(it.favoriteKey) } + channels)
            .distinctBy { it.id }
            .take(20)
    }
    // Prefers the first movie with a non-blank poster and falls back to the first movie, so it is
    // null only when the movie list is empty.
    val featuredMovie = remember(movies) {
        movies.firstOrNull { it.posterUrl.isNotBlank() } ?: movies.firstOrNull()
    }

    Scaffold(
        topBar = {
            RNXTopBar(onSearch = onOpenSearch, onSettings = onOpenSettings)
        },
        bottomBar = { RNXBottomBar(Screen.Home, onNavigateTab) },
        containerColor = deepBackground
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // The three full-screen branches apply only while all three lists are empty, and loading
        // is checked before error, so a reload that also carries an error shows the spinner. Once
        // any list has items the scrolling list wins, and loading or error is then reported by the
        // bars instead.
        when {
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() && catalog.isLoading ->
                LoadingView(stringResource(R.string.loading_catalog), modifier)
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() && catalog.hasError ->
                MessageView(
                    Icons.Default.CloudOff,
                    stringResource(R.string.error_catalog),
                    modifier,
                    actionLabel = stringResource(R.string.action_retry),
                    onAction = { IPTVRepository.refreshCatalog() }
                )
            // Reached when the catalog is neither loading nor failed but returned nothing; a retry
            // is still offered.
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() ->
                MessageView(
                    Icons.Default.Inbox,
                    stringResource(R.string.empty_catalog),
                    modifier,
                    actionLabel = stringResource(R.string.action_retry),
                    onAction = { IPTVRepository.refreshCatalog() }
                )
            else -> LazyColumn(
                modifier = modifier,
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // Same precedence as the full-screen views: at most one bar is shown, and loading
                // hides the error bar.
                if (catalog.isLoading) item { RefreshBar() }
                else if (catalog.hasError) item { ErrorBar() }
                // The hero item is always emitted, even with no resume entries and a null featured
                // movie. Favorites are passed as a State, so the hero reads the latest set.
                item {
                    HomeHeroItem(continueWatching, onPlay, featuredMovie, onOpenSeries, rememberUpdatedState(favorites)).run { Content() }
                }
                if (continueWatching.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.continue_watching),
                            onSeeAll = { onNavigateTab(Screen.MyList) }
                        ) {
                            // Keys come from each entry's key, so items keep their identity when
                            // the list reorders. Lazy rows reject duplicate keys, so these keys
                            // must be unique within the row.
                            items(continueWatching.size, key = { continueWatching[it].key }) { index ->
                                ContinueWatchingItem(continueWatching, onPlay).run { Content(index) }
                            }
                        }
                    }
                }
                if (liveCategories.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.live_categories),
                            onSeeAll = { onNavigateTab(Screen.LiveTv) }
                        ) {
                            // Called inside the row's LazyListScope, so it adds the category items
                            // directly to this LazyRow.
                            liveCategoryPills(liveCategories, onOpenLiveCategory)
                        }
                    }
                }
                if (homeChannels.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.live_channels),
                            onSeeAll = { onNavigateTab(Screen.LiveTv) }
                        ) {
                            // The ids are unique thanks to distinctBy. A tap passes the full
                            // channel list, not the 20 shown here, as the list that goes with the
                            // played channel.
                            items(homeChannels, key = { it.id }) { channel ->
                                ChannelCard(channel) { onPlay(channel.toPlayable(), channels) }
                            }
                        }
                    }
                }
                if (movies.isNotEmpty()) {
                    // Emitted only when movies exist; the list is wrapped in a State so the item
                    // reads the current value.
                    item { HomeScreenItemContent(rememberUpdatedState(movies), onNavigateTab, onPlay) }
                }
                if (series.isNotEmpty()) {
                    // The returned value is invoked with this item's scope as its argument.
                    item { RecentSeriesSection(onNavigateTab, rememberUpdatedState(series), onOpenSeries)(this) }
                }
            }
        }
    }
}

/** A titled horizontal row; the header's "see all" opens the matching tab. */
@Composable
private fun ContentRow(title: String, onSeeAll: () -> Unit, content: LazyListScope.() -> Unit) {
    // The header sits above the row; the see-all label comes from resources and the tap goes to
    // the caller's onSeeAll.
    Column {
        SectionHeader(title, stringResource(R.string.action_see_all), onSeeAll)
        // Content is a LazyListScope builder, so callers add items straight into this row.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/** Thin progress strip shown above the rows while the catalog reloads. */
@Composable
private fun RefreshBar() {
    // The label is the same text as the full-screen loading view, so both states read alike.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(stringResource(R.string.loading_catalog), color = textSecondary, fontSize = 12.sp)
        // No progress value is given, so the indicator is indeterminate.
        LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 4.dp), color = accentBlue)
    }
}

/** Notice that some sections failed to load, with a retry. */
@Composable
private fun ErrorBar() {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.CloudOff, contentDescription = null, tint = liveRed, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // weight(1f) lets the text take the width left over, so the retry button stays at the
        // right edge and long text wraps instead of pushing it out.
        Text(stringResource(R.string.error_catalog_partial), color = textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f))
        // Retry only asks the repository to reload; the bar disappears when catalogState stops
        // reporting an error and the screen recomposes.
        TextButton(onClick = { IPTVRepository.refreshCatalog() }) {
            Text(stringResource(R.string.action_retry), color = accentBlue, fontSize = 12.sp)
        }
    }
}
