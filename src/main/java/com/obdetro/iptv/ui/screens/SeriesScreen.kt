/*
 * Renders the series tab. It observes the repository's series list, series categories, catalog
 * load state and favorites. From these it derives the category bar entries and the filtered list,
 * then shows either an empty-state message or a poster grid. The caller owns the selected
 * category, grid scroll state and every navigation action, so the screen keeps only remembered
 * derived values and reports taps back through callbacks.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Inbox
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
import com.obdetro.iptv.data.model.CategoryIds
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.repository.filterByCategory
import com.obdetro.iptv.ui.components.CatalogSection
import com.obdetro.iptv.ui.components.CategoryBar
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.components.PosterCard
import com.obdetro.iptv.ui.components.RNXBottomBar
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.components.withVirtualCategories
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.deepBackground

/**
 * The selection and grid position come in as parameters and changes go out through
 * onCategorySelected, so this composable never stores them itself.
 */
@Composable
fun SeriesScreen(
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    gridState: LazyGridState,
    onOpenSeries: (String) -> Unit,
    onNavigateTab: (Screen) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val seriesList by IPTVRepository.series.collectAsState()
    val seriesCats by IPTVRepository.seriesCategories.collectAsState()
    val catalogState by IPTVRepository.catalogState.collectAsState()
    val favorites by IPTVRepository.userData.favorites.collectAsState()
    // Resolved once here and shared by every card that is marked as recently added.
    val newBadge = stringResource(R.string.badge_new)

    // Favorites is a key because the virtual categories receive the count of favorited series. For
    // example, 40 series with 3 favorite keys present pass 40 and 3.
    val cats = remember(seriesCats, seriesList, favorites) {
        seriesCats.withVirtualCategories(seriesList.size, seriesList.count { favorites.contains(it.favoriteKey) })
    }
    // The two lambdas tell the shared filter how to read a series' category ids and favorite key.
    // The result is recomputed only when the list, categories, selection or favorites change.
    val filtered = remember(seriesList, seriesCats, selectedCategory, favorites) {
        seriesList.filterByCategory(selectedCategory, seriesCats, favorites, { it.categoryIds }, { it.favoriteKey })
    }

    Scaffold(
        topBar = { RNXTopBar(stringResource(R.string.nav_series), onSearch = onOpenSearch, onSettings = onOpenSettings) },
        bottomBar = { RNXBottomBar(Screen.Series, onNavigateTab) },
        containerColor = deepBackground,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Wraps the bar and the grid, passing the series part of the catalog state and whether
            // any series are loaded.
            CatalogSection(catalogState.series, seriesList.isNotEmpty()) {
                CategoryBar(cats, selectedCategory, onCategorySelected, stringResource(R.string.series_categories))
                // With no matches, the favorites category gets its own icon and text, and every
                // other category gets the generic empty message.
                if (filtered.isEmpty()) {
                    MessageView(
                        if (selectedCategory == CategoryIds.FAVORITES) Icons.Default.FavoriteBorder else Icons.Default.Inbox,
                        stringResource(
                            if (selectedCategory == CategoryIds.FAVORITES) R.string.empty_favorites_series
                            else R.string.empty_category,
                        ),
                        Modifier.fillMaxSize(),
                    )
                } else {
                    // Adaptive columns fit as many 108dp-minimum columns as the width allows. On a
                    // 360dp screen, 328dp remains after padding, and with 10dp gaps that gives
                    // (328+10)/(108+10) = 2 columns.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(108.dp),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying by id keeps each card's state and the scroll anchor with its
                        // series when filtering reorders the list. Ids must be unique within
                        // filtered, because Compose rejects duplicate keys.
                        items(filtered, key = { it.id }) { series ->
                            PosterCard(
                                title = series.title,
                                subtitle = series.year,
                                posterUrl = series.posterUrl,
                                rating = series.rating,
                                badge = newBadge.takeIf { IPTVRepository.isRecentlyAdded(series.lastModified) },
                                placeholderIcon = Icons.Default.Tv,
                                onClick = remember(onOpenSeries, series) { { onOpenSeries(series.id) } },
                            )
                        }
                    }
                }
            }
        }
    }
}
