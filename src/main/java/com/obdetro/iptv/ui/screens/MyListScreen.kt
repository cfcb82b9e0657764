/*
 * Shows the user's resumable items or their favorites, switched by a row of two pills that share
 * one saved tab index. Progress, favorites and the channel, movie and series catalogs are
 * collected from the repository as Compose state, so any new emission recomposes the screen. The
 * derived lists are cached with remember, keyed on the flows they read, so they are rebuilt only
 * when those inputs change. The body branches on the tab and then on emptiness, and it fills a
 * LazyColumn with keyed rows whose content builders also receive userData.
 */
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
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.deepBackground

/**
 * These are the indices held in the saveable tab state; any value other than TAB_CONTINUE falls
 * through to the favorites branches of the when below.
 */
internal const val TAB_CONTINUE = 0
internal const val TAB_FAVORITES = 1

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
    // Each collectAsState call keeps its subscription for as long as this composable is in
    // composition, and each emission invalidates the remember blocks keyed on that value.
    val progress by userData.progress.collectAsState()
    val favorites by userData.favorites.collectAsState()
    val channels by IPTVRepository.channels.collectAsState()
    val movies by IPTVRepository.movies.collectAsState()
    val series by IPTVRepository.series.collectAsState()
    // The state object itself, not just its value, is handed to both pills so they can write the
    // selection, while tab only reads it; rememberSaveable keeps the choice across configuration
    // changes.
    val tabState = rememberSaveable { mutableIntStateOf(TAB_CONTINUE) }
    val tab by tabState

    // This is recomputed only when a new progress instance is emitted, and only the map's values
    // are passed on.
    val continueItems = remember(progress) { continueWatchingOf(progress.values) }

    // The filter keeps catalog order and matches by favoriteKey membership. For example, 3
    // channels with 1 favorited, 2 movies with none and 1 favorited series give favCount 2. A
    // favorite key with no matching loaded item is not counted.
    val favChannels = remember(channels, favorites) { channels.filter { it.favoriteKey in favorites } }
    val favMovies = remember(movies, favorites) { movies.filter { it.favoriteKey in favorites } }
    val favSeries = remember(series, favorites) { series.filter { it.favoriteKey in favorites } }
    val favCount = favChannels.size + favMovies.size + favSeries.size

    Scaffold(
        topBar = { RNXTopBar(stringResource(R.string.nav_my_list), onSearch = onOpenSearch, onSettings = onOpenSettings) },
        bottomBar = { RNXBottomBar(Screen.MyList, onNavigateTab) },
        containerColor = deepBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The row always holds exactly these two items, so both pills show even when their
            // lists are empty.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    ContinueWatchingPill(continueItems, tabState)
                }
                item {
                    FavoritesPill(favCount, tabState)
                }
            }

            when {
                // On the continue tab, the empty message depends only on continueItems and never
                // on favorites.
                tab == TAB_CONTINUE -> if (continueItems.isEmpty()) {
                    MessageView(Icons.Default.History, stringResource(R.string.empty_continue), Modifier.fillMaxSize())
                } else {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                        val progressContent = ProgressItemContent(continueItems, onPlay, userData)
                        // Keying rows by item identity keeps scroll position and per-row state
                        // attached to the same item when the list reorders. Keys must be unique
                        // within this LazyColumn.
                        items(
                            continueItems.size,
                            key = ProgressItemKey({ it.key }, continueItems),
                            contentType = ProgressItemType(::NoType, continueItems),
                        ) { index ->
                            // Resumed items get an empty sibling list, so the player has nothing
                            // to switch to.
                            progressContent(this, index)
                        }
                    }
                }
                // This branch is reached only when the favorites tab is selected and none of the
                // favorites resolve to loaded items.
                favCount == 0 -> MessageView(
                    Icons.Default.FavoriteBorder, stringResource(R.string.empty_favorites), Modifier.fillMaxSize(),
                )
                else -> {
                    // The label is resolved here because the LazyColumn content lambda is not
                    // composable, so stringResource cannot be called inside it.
                    val removeLbl = stringResource(R.string.cd_remove_favorite)
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                        // Each section is emitted only when it is non-empty, so a header never
                        // appears without rows. All three sections share one LazyColumn and are
                        // keyed by favoriteKey, so Compose requires those keys not to collide
                        // across types.
                        if (favChannels.isNotEmpty()) {
                            item { SectionHeader(stringResource(R.string.type_channel)) }
                            val channelContent = ChannelItemContent(favChannels, onPlay, favChannels, removeLbl, userData)
                            items(
                                favChannels.size,
                                key = ChannelItemKey({ it.favoriteKey }, favChannels),
                                contentType = ChannelItemContentTypeFn(ChannelItemsDefaultContentType, favChannels),
                            ) { index ->
                                channelContent(this, index)
                            }
                        }
                        if (favMovies.isNotEmpty()) {
                            item { SectionHeader(stringResource(R.string.type_movie)) }
                            val movieContent = FavoriteMovieItemContent(favMovies, onPlay, removeLbl, userData)
                            items(
                                favMovies.size,
                                key = ItemKeyLookup({ it.favoriteKey }, favMovies),
                                contentType = ItemContentTypeLookup<Movie>(::NoType, favMovies),
                            ) { index ->
                                movieContent(this, index)
                            }
                        }
                        if (favSeries.isNotEmpty()) {
                            item { SectionHeader(stringResource(R.string.type_series)) }
                            // Series rows take onOpenSeries instead of onPlay, so selecting a
                            // series opens it by id rather than starting playback.
                            items(
                                favSeries.size,
                                key = ItemKeyAt({ (it as Series).favoriteKey }, favSeries),
                                contentType = ItemContentTypeAt(NullContentType, favSeries),
                            ) { index ->
                                SeriesItemRow(index, favSeries, onOpenSeries, removeLbl, userData)
                            }
                        }
                    }
                }
            }
        }
    }
}
