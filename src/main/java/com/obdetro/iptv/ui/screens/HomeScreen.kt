package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.continueWatchingOf
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.LoadingView
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.components.RNXBottomBar
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.deepBackground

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
    val channels by IPTVRepository.channels.collectAsState()
    val movies by IPTVRepository.movies.collectAsState()
    val series by IPTVRepository.series.collectAsState()
    val liveCategories by IPTVRepository.liveCategories.collectAsState()
    val catalog by IPTVRepository.catalogState.collectAsState()
    val progress by IPTVRepository.userData.progress.collectAsState()
    val favorites by IPTVRepository.userData.favorites.collectAsState()

    // Recomputed only when the progress map changes; capped at 20 entries for the row and the
    // hero.
    val continueWatching = remember(progress) {
        continueWatchingOf(progress.values).take(20)
    }
    // Favorites come first and distinctBy keeps the first copy of each id, so favorites lead
    // without duplicates. Example: 3 favorites among 100 channels gives those 3, then the first 17
    // others in catalog order.
    val homeChannels = remember(channels, favorites) {
        (channels.filter { favorites.contains(it.favoriteKey) } + channels)
            .distinctBy { it.id }
            .take(20)
    }
    // Prefers the first movie with a non-blank poster and falls back to the first movie. It is
    // null only when movies is empty.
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
        // Branch order matters: loading is checked before error, and the full-screen states apply
        // only while channels, movies and series are all empty. Live categories alone never count
        // as content.
        when {
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() && catalog.isLoading ->
                LoadingView(stringResource(R.string.loading_catalog), modifier)
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() && catalog.hasError ->
                MessageView(
                    Icons.Default.CloudOff,
                    stringResource(R.string.error_catalog),
                    modifier,
                    action = stringResource(R.string.action_retry),
                    onAction = { IPTVRepository.refreshCatalog() }
                )
            // Not loading and no error, yet nothing arrived, so the empty message still offers a
            // retry.
            channels.isEmpty() && movies.isEmpty() && series.isEmpty() ->
                MessageView(
                    Icons.Default.Inbox,
                    stringResource(R.string.empty_catalog),
                    modifier,
                    action = stringResource(R.string.action_retry),
                    onAction = { IPTVRepository.refreshCatalog() }
                )
            else -> LazyColumn(
                modifier = modifier,
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // Once any content exists, refresh state shows as a bar above the list instead of
                // replacing it. Loading wins over error.
                if (catalog.isLoading) item { RefreshBar() }
                else if (catalog.hasError) item { ErrorBar() }
                item {
                    // The hero is always emitted, even with no resumable entries and a null
                    // featured movie.
                    HeroSection(continueWatching, featuredMovie, onPlay, onOpenSeries, favorites)
                }
                if (continueWatching.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.section_continue),
                            onSeeAll = { onNavigateTab(Screen.Search) }
                        ) {
                            // Lazy keys must be unique within the row; duplicate ids here would
                            // throw at runtime.
                            items(continueWatching, key = { it.id }) { entry ->
                                WatchProgressCard(entry) {
                                    // Entries that cannot be turned into playable media make the
                                    // tap a no-op.
                                    entry.asPlayableMedia()?.let { media ->
                                        onPlay(media, emptyList())
                                    }
                                }
                            }
                        }
                    }
                }
                if (liveCategories.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.section_live_categories),
                            onSeeAll = { onNavigateTab(Screen.TV) }
                        ) {
                            items(liveCategories, key = { "live-${it.id}" }) { category ->
                                CategoryCard(
                                    category = category,
                                    fallbackIcon = Icons.Default.LiveTv,
                                    onClick = { onOpenLiveCategory(category.id) }
                                )
                            }
                        }
                    }
                }
                if (homeChannels.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.section_channels),
                            onSeeAll = { onNavigateTab(Screen.TV) }
                        ) {
                            // Plays with the full channel list, not just the 20 shown in this row.
                            // homeChannels ids are already unique for the keys.
                            items(homeChannels, key = { it.id }) { channel ->
                                ChannelCard(channel) { onPlay(channel, channels) }
                            }
                        }
                    }
                }
                if (movies.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.section_movies),
                            onSeeAll = { onNavigateTab(Screen.Movies) }
                        ) {
                            // Unlike channels, this row shows every movie with no cap.
                            items(movies, key = { it.id }) { movie ->
                                PosterCard(
                                    posterUrl = movie.posterUrl,
                                    title = movie.title,
                                    placeholderIcon = Icons.Default.Movie
                                ) { onPlay(movie, emptyList()) }
                            }
                        }
                    }
                }
                if (series.isNotEmpty()) {
                    item {
                        ContentRow(
                            stringResource(R.string.section_series),
                            onSeeAll = { onNavigateTab(Screen.Series) }
                        ) {
                            // Series open their detail screen by id rather than playing directly.
                            items(series, key = { it.id }) { show ->
                                PosterCard(
                                    posterUrl = show.posterUrl,
                                    title = show.title,
                                    placeholderIcon = Icons.Default.Tv
                                ) { onOpenSeries(show.id) }
                            }
                        }
                    }
                }
            }
        }
    }
}
