package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.continueWatchingOf
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.RNXBottomBar
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.deepBackground

/**
 * Indices of the two section chips. They are saved in tab state.
 */
private const val TAB_CONTINUE = 0
private const val TAB_FAVORITES = 1

/** "My List" tab: continue-watching items + favorites (channels, movies, series). */
@Composable
fun MyListScreen(
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
    onOpenSeries: (String) -> Unit,
    onNavigateTab: (Screen) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val userData = IPTVRepository.userData
    val progress by userData.progress.collectAsState()
    val favorites by userData.favorites.collectAsState()
    val channels by IPTVRepository.channels.collectAsState()
    val movies by IPTVRepository.movies.collectAsState()
    val series by IPTVRepository.series.collectAsState()
    // Saveable, so the selected tab survives configuration changes. It is stored as a plain Int,
    // so the TAB_ values must stay stable.
    var tab by rememberSaveable { mutableIntStateOf(TAB_CONTINUE) }

    // Recomputed only when the progress map instance changes. Clearing an item's progress removes
    // its card on the next emission.
    val continueItems = remember(progress) { continueWatchingOf(progress.values) }

    // Only channels present in the loaded catalog are shown. A favorite key with no matching
    // channel is neither listed nor counted in favCount. The same applies to movies and series
    // below.
    val favChannels = remember(channels, favorites) { channels.filter { it.favoriteKey in favorites } }
    val favMovies = remember(movies, favorites) { movies.filter { it.favoriteKey in favorites } }
    val favSeries = remember(series, favorites) { series.filter { it.favoriteKey in favorites } }
    // This total drives both the chip label and the empty-state branch, so it counts only
    // favorites that resolved to a loaded item.
    val favCount = favChannels.size + favMovies.size + favSeries.size

    Scaffold(
        topBar = { RNXTopBar(stringResource(R.string.nav_my_list), onOpenSearch = onOpenSearch, onOpenSettings = onOpenSettings) },
        bottomBar = { RNXBottomBar(Screen.MyList, onNavigateTab) },
        containerColor = deepBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    SectionTabChip(
                        label = "${stringResource(R.string.cat_continue)} (${continueItems.size})",
                        icon = Icons.Default.History,
                        selected = tab == TAB_CONTINUE,
                        onClick = { tab = TAB_CONTINUE },
                    )
                }
                item {
                    SectionTabChip(
                        label = "${stringResource(R.string.cat_favorites)} ($favCount)",
                        icon = Icons.Default.FavoriteBorder,
                        selected = tab == TAB_FAVORITES,
                        onClick = { tab = TAB_FAVORITES },
                    )
                }
            }

            when {
                // Branch order matters. The favorites empty check below is only reached when the
                // continue tab is not selected.
                tab == TAB_CONTINUE -> if (continueItems.isEmpty()) {
                    MessageView(Icons.Default.History, stringResource(R.string.empty_continue), Modifier.fillMaxSize())
                } else {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                        // Keys must be unique within this list, because LazyColumn rejects
                        // duplicate keys.
                        items(continueItems, key = { it.key }) { item ->
                            val onRemove = { userData.clearProgress(item.url) }
                            when (item.type) {
                                // Resumed items get an empty sibling list, so the player has
                                // nothing to switch to. The favorite key is rebuilt from the type
                                // key and URL, so it only matches a stored favorite if favorites
                                // use that same form.
                                ContinueType.LIVE -> {
                                    ContinueWatchingCard(
                                        item = item,
                                        placeholderRes = R.drawable.playlist_card,
                                        onClick = {
                                            onPlay(
                                                PlayableMedia.Live(
                                                    streamUrl = item.url, title = item.title,
                                                    subtitle = item.category,
                                                    favoriteKey = ContentType.LIVE.key + ":" + item.url,
                                                ),
                                                emptyList(),
                                            )
                                        },
                                        onRemove = onRemove,
                                    )
                                }
                                ContinueType.MOVIE -> {
                                    ContinueWatchingCard(
                                        item = item,
                                        placeholderRes = R.drawable.playlist_card,
                                        onClick = {
                                            onPlay(
                                                PlayableMedia.Movie(
                                                    streamUrl = item.url, title = item.title,
                                                    subtitle = item.category,
                                                    cover = item.cover,
                                                    favoriteKey = ContentType.MOVIE.key + ":" + item.url,
                                                ),
                                                emptyList(),
                                            )
                                        },
                                        onRemove = onRemove,
                                    )
                                }
                                // Episodes use a literal "episode:" prefix rather than a
                                // ContentType key.
                                ContinueType.EPISODE -> ContinueWatchingCard(
                                    item = item,
                                    placeholderRes = R.drawable.playlist_card,
                                    onClick = {
                                        onPlay(
                                            PlayableMedia.Episode(
                                                streamUrl = item.url, title = item.title,
                                                subtitle = item.category,
                                                cover = item.cover,
                                                favoriteKey = "episode:" + item.url,
                                            ),
                                            emptyList(),
                                        )
                                    },
                                    onRemove = onRemove,
                                )
                            }
                        }
                    }
                }
                // Shown only when the favorites tab is selected and nothing resolved. Favorite
                // keys whose items are not in the catalog still count as nothing here.
                favCount == 0 -> MessageView(
                    Icons.Default.FavoriteBorder, stringResource(R.string.empty_favorites), Modifier.fillMaxSize(),
                )
                else -> {
                    // Read once here and shared by every row in all three sections.
                    val removeLbl = stringResource(R.string.cd_remove_favorite)
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                        // Each section, including its header, is emitted only when it has rows.
                        // This avoids empty headers.
                        if (favChannels.isNotEmpty()) {
                            item { SectionHeader(stringResource(R.string.type_live)) }
                            // Favorite keys must stay distinct across all three sections, since
                            // they share one LazyColumn key space.
                            items(favChannels, key = { it.favoriteKey }) { channel ->
                                ChannelRow(
                                    channel = channel,
                                    favorite = true,
                                    removeLabel = removeLbl,
                                    onPlay = { onPlay(channel.toPlayable(), favChannels) },
                                    onToggleFavorite = { userData.toggleFavorite(channel.favoriteKey) },
                                )
                            }
                        }
                        // Unlike channels, a favorite movie is played with no sibling list.
                        if (favMovies.isNotEmpty()) {
                            item { SectionHeader(stringResource(R.string.type_movies)) }
                            items(favMovies, key = { it.favoriteKey }) { movie ->
                                MovieRow(
                                    movie = movie,
                                    favorite = true,
                                    removeLabel = removeLbl,
                                    onPlay = {
                                        onPlay(
                                            PlayableMedia.Movie(
                                                streamUrl = movie.streamUrl, title = movie.title,
                                                subtitle = movie.category,
                                                cover = movie.cover,
                                                favoriteKey = movie.favoriteKey,
                                            ),
                                            emptyList(),
                                        )
                                    },
                                    onToggleFavorite = { userData.toggleFavorite(movie.favoriteKey) },
                                )
                            }
                        }
                        if (favSeries.isNotEmpty()) {
                            item { SectionHeader(stringResource(R.string.type_series)) }
                            // Series open their detail screen by ID instead of starting playback.
                            items(favSeries, key = { it.favoriteKey }) { s ->
                                SeriesRow(
                                    series = s,
                                    favorite = true,
                                    removeLabel = removeLbl,
                                    onClick = { onOpenSeries(s.seriesId) },
                                    onToggleFavorite = { userData.toggleFavorite(s.favoriteKey) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
