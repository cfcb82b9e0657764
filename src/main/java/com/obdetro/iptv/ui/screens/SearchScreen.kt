/*
 * Shows the global search screen: the query text and selected filter tab survive recreation, and
 * the repository catalog flows are collected so the search reruns when the catalog grows. A
 * debounced effect turns the query into a SearchResults value that drives everything below the
 * search bar. That value feeds the filter pills and a body chosen by a `when`: a hint, a loading
 * view, an empty message, a channel list, a poster grid or the mixed "all" list. Rows, pills and
 * section headers come from helper objects that get the state holders themselves (tabState,
 * resultsState, favorites) instead of their current values.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.LoadingView
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textGray
import com.obdetro.iptv.ui.theme.textWhite
import kotlinx.coroutines.delay

/**
 * Filter tab ids. The three non-zero ids double as keys into the per-type counts map built below,
 * while TAB_ALL has no count and is never filtered out of the pill row.
 */
internal const val TAB_ALL = 0
internal const val TAB_CHANNELS = 1
internal const val TAB_MOVIES = 2
internal const val TAB_SERIES = 3

/** Busca global com filtros por tipo: todos / canais / filmes / séries. */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
    onOpenSeries: (seriesId: String) -> Unit
) {
    // Only the query and the tab use rememberSaveable; results and the searching flag are rebuilt
    // after recreation because the restored query restarts the search effect.
    var query by rememberSaveable { mutableStateOf("") }
    // The holder is kept alongside the delegated `tab` because the pill row and the channel header
    // receive tabState itself rather than a snapshot of the tab.
    val tabState = rememberSaveable { mutableIntStateOf(TAB_ALL) }
    var tab by tabState
    // resultsState is passed as a holder to every row and poster helper, while `results` reads and
    // writes the same state here.
    val resultsState = remember { mutableStateOf(SearchResults()) }
    var results by resultsState
    var searching by remember { mutableStateOf(false) }

    val channels by IPTVRepository.channels.collectAsState()
    val movies by IPTVRepository.movies.collectAsState()
    val series by IPTVRepository.series.collectAsState()
    val catalogState by IPTVRepository.catalogState.collectAsState()
    // Left as a State instead of a delegated value because it is handed whole to
    // SearchChannelRowContent.
    val favorites = IPTVRepository.userData.favorites.collectAsState()

    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Foca o campo assim que a tela abre.
    LaunchedEffect(Unit) {
        // Waits 150 ms before asking for focus, and any exception from requestFocus is discarded,
        // so a failed request only leaves the field unfocused.
        delay(150)
        runCatching { focusRequester.requestFocus() }
    }

    // Busca com debounce. Reexecuta quando o catálogo carrega (dados novos).
    LaunchedEffect(query, channels.size, movies.size, series.size) {
        if (query.isBlank()) {
            // A blank query clears the results at once, with no delay, so the body falls back to
            // the hint.
            results = SearchResults(); searching = false; return@LaunchedEffect
        }
        // Old results are not cleared here, so they stay on screen during the 250 ms wait and the
        // search itself.
        searching = true
        delay(250)
        results = IPTVRepository.search(query)
        searching = false
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(deepBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Barra de busca
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack, null, tint = textWhite
                )
            }
            // Each keystroke writes the query, which restarts the debounced search effect above.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                placeholder = { Text(stringResource(R.string.search_hint)) },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = textGray) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { keyboard?.hide() }),
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // Clearing the text makes the query blank, so the effect empties the
                        // results and the filter pills disappear.
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Default.Close, null, tint = textGray)
                        }
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textWhite,
                    unfocusedTextColor = textWhite,
                    focusedContainerColor = surfaceCard,
                    unfocusedContainerColor = surfaceCard,
                    focusedBorderColor = accentCyan,
                    unfocusedBorderColor = borderStroke
                )
            )
        }

        // Abas de filtro (só quando há busca com resultados)
        if (query.isNotBlank() && !results.isEmpty) {
            // Map equality compares contents, so the reset effect below restarts only when a count
            // actually changes.
            val counts = mapOf(
                TAB_CHANNELS to results.channels.size,
                TAB_MOVIES to results.movies.size,
                TAB_SERIES to results.series.size
            )
            // Volta para "todos" se a categoria filtrada ficou vazia.
            LaunchedEffect(counts) {
                // Example: on the Movies tab, a new query with 5 channels and 0 movies gives
                // counts[TAB_MOVIES] = 0, so the tab switches back to "all".
                if (tab != TAB_ALL && (counts[tab] ?: 0) == 0) tab = TAB_ALL
            }
            // Categories with no hits are dropped; 4 channels, 0 movies and 2 series give the
            // pills All, Live TV (4) and Series (2).
            val tabs = listOf(
                TAB_ALL to stringResource(R.string.cat_all),
                TAB_CHANNELS to stringResource(R.string.nav_live_tv) +
                        " (${results.channels.size})",
                TAB_MOVIES to stringResource(R.string.nav_movies) +
                        " (${results.movies.size})",
                TAB_SERIES to stringResource(R.string.nav_series) +
                        " (${results.series.size})"
            ).filter { (id, _) -> id == TAB_ALL || (counts[id] ?: 0) > 0 }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val pillContent = CategoryPillContent(tabs, tabState)
                // Keys are the tab ids, so each pill keeps its identity when neighbouring pills
                // are filtered out.
                items(tabs.size, key = { tabs[it].first }, contentType = CategoryPillTypeLookup(CategoryPillNullType, tabs)) { i ->
                    with(pillContent) { Content(i) }
                }
            }
        }

        when {
            // Branch order matters: the hint wins for a blank query, the loading view and the
            // empty message come next, and the tab branches run only once there are results.
            query.isBlank() -> MessageView(
                Icons.Default.Search,
                stringResource(R.string.search_hint),
                Modifier.fillMaxSize()
            )

            // Loading is shown only while there is nothing to display; a newer search running over
            // existing results keeps those results visible.
            searching && results.isEmpty -> LoadingView(
                stringResource(R.string.searching),
                Modifier.fillMaxSize()
            )

            // When the catalog is still loading, a second line is appended, because the search
            // will run again once the catalog list sizes change.
            results.isEmpty -> MessageView(
                Icons.Default.SearchOff,
                stringResource(R.string.search_no_results, query) +
                        if (catalogState.isLoading) {
                            "\n" + stringResource(R.string.loading_catalog)
                        } else {
                            ""
                        },
                Modifier.fillMaxSize()
            )

            // Shows every channel match, not just the first five used by the "all" tab; LazyColumn
            // keys must be unique, so channel ids in the results must not repeat.
            tab == TAB_CHANNELS -> {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    val channelRows = SearchChannelRowContent(results.channels, onPlay, favorites, resultsState)
                    items(results.channels.size, key = { results.channels[it].id }) { i ->
                        with(channelRows) { Content(i) }
                    }
                }
            }

            tab == TAB_MOVIES || tab == TAB_SERIES -> {
                // Adaptive columns fit as many 108 dp cells as possible. On a 360 dp screen, 16 dp
                // padding per side leaves 328 dp, and (328 + 10) / (108 + 10) rounds down to 2
                // columns of 159 dp each.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(108.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Movies and series share one grid layout, and the tab only chooses which list
                    // and poster helper fill it.
                    if (tab == TAB_MOVIES) {
                        val moviePoster = SearchMoviePosterItem(onPlay, resultsState)
                        items(results.movies.size, key = { results.movies[it].id }) { i ->
                            with(moviePoster) { invoke(i) }
                        }
                    } else {
                        val seriesPoster = SearchSeriesPosterItem(onOpenSeries, resultsState)
                        items(results.series.size, key = { results.series[it].id }) { i ->
                            with(seriesPoster) { invoke(i) }
                        }
                    }
                }
            }

            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each section, header included, is emitted only when its type has matches, so
                // empty categories leave no gap.
                if (results.channels.isNotEmpty()) {
                    item {
                        with(SearchChannelHeaderItem(tabState, resultsState)) { invoke() }
                    }
                    // The all tab shows at most 5 channels, 20 movies and 20 series, while each
                    // header shows the full count. For example, 40 matching channels give a header
                    // ending "(40)" above 5 rows. The "ch_" prefix keeps channel keys apart from
                    // other keys in this same LazyColumn.
                    val channelRows = SearchChannelRowContent(results.channels.take(5), onPlay, favorites, resultsState)
                    items(
                        results.channels.take(5).size,
                        key = { "ch_" + results.channels.take(5)[it].id },
                        contentType = ChannelRowTypeLookup(ChannelRowNullType, results.channels.take(5))) { i ->
                        with(channelRows) { Content(i) }
                    }
                }
                // The movies section is a single LazyColumn item, built by a helper that gets
                // tabState, onPlay and resultsState.
                if (results.movies.isNotEmpty()) {
                    item {
                        SearchScreenMoviesItem(tabState, onPlay, resultsState)(this)
                    }
                }
                // The series section is likewise one item, built from tabState, onOpenSeries and
                // resultsState.
                if (results.series.isNotEmpty()) {
                    item {
                        with(SeriesSectionContent(tabState, onOpenSeries, resultsState)) { Content() }
                    }
                }
            }
        }
    }
}
