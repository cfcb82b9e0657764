/*
 * Shows the movie catalog tab as a filterable poster grid. It collects catalog status, movies,
 * movie categories, favorites and playback progress from the repository's state flows. From these
 * it builds category chips and filters the movies by the selected category. The selected category
 * and the grid scroll state come from the caller: tapping a chip only calls onCategorySelected,
 * and the grid changes once the caller passes a new selectedCategory. Playback, tab switches,
 * search and settings are all handed back to the caller through callbacks.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Inbox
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
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.repository.filterByCategory
import com.obdetro.iptv.ui.components.CatalogSection
import com.obdetro.iptv.ui.components.CategoryBar
import com.obdetro.iptv.ui.components.PosterCard
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.components.RNXBottomBar
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.components.withVirtualCategories
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.deepBackground

@Composable
fun MoviesScreen(
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    gridState: LazyGridState,
    onPlay: (PlayableMedia) -> Unit,
    onNavigateTab: (Screen) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Each collectAsState subscription recomposes the screen whenever its flow emits, so the
    // remembered values below are recomputed from the latest snapshot.
    val catalog by IPTVRepository.catalogState.collectAsState()
    val movies by IPTVRepository.movies.collectAsState()
    val categories by IPTVRepository.movieCategories.collectAsState()
    val favorites by IPTVRepository.userData.favorites.collectAsState()
    val progressMap by IPTVRepository.userData.progress.collectAsState()
    // Resolved once per recomposition so every grid item reuses the same label rather than looking
    // it up per card.
    val newBadgeLabel = stringResource(R.string.badge_new)

    // Recomputed only when categories, movies or favorites change. favoritesCount counts the
    // movies whose favoriteKey is in the favorites set, so 3 favorited out of 50 movies gives
    // allCount 50 and favoritesCount 3.
    val chips = remember(categories, movies, favorites) {
        categories.withVirtualCategories(
            allCount = movies.size,
            favoritesCount = movies.count { it.favoriteKey in favorites },
        )
    }
    // Keyed on all four inputs, so changing the selection or toggling a favorite refilters. The
    // two lambdas tell the shared filter how to read a movie's category ids and its favorite key.
    val filtered = remember(movies, selectedCategory, categories, favorites) {
        movies.filterByCategory(selectedCategory, categories, favorites, { it.categoryIds }, { it.favoriteKey })
    }

    Scaffold(
        topBar = {
            RNXTopBar(
                title = stringResource(R.string.nav_movies),
                onSearch = onOpenSearch,
                onSettings = onOpenSettings,
            )
        },
        bottomBar = { RNXBottomBar(Screen.Movies, onNavigateTab) },
        containerColor = deepBackground,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Receives the movie load status; showContent turns true as soon as at least one movie
            // is present.
            CatalogSection(
                status = catalog.movies,
                showContent = movies.isNotEmpty(),
            ) {
                CategoryBar(
                    categories = chips,
                    selectedId = selectedCategory,
                    onSelect = onCategorySelected,
                    title = stringResource(R.string.movie_categories),
                )
                // An empty result under the favorites category gets the heart icon and a
                // favorites-specific message. Any other empty category gets the generic inbox
                // message.
                if (filtered.isEmpty()) {
                    val isFavEmpty = selectedCategory == CategoryIds.FAVORITES
                    MessageView(
                        icon = if (isFavEmpty) Icons.Default.FavoriteBorder else Icons.Default.Inbox,
                        text = stringResource(
                            if (isFavEmpty) R.string.empty_favorites_movies else R.string.empty_category
                        ),
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    // Adaptive columns fit as many cells of at least 108dp as the width allows. On
                    // a 400dp-wide screen, 368dp remains after the 16dp side padding, and (368 +
                    // 10) / (108 + 10) rounds down to 3 columns.
                    LazyVerticalGrid(
                        state = gridState,
                        columns = GridCells.Adaptive(minSize = 108.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // Keying by id keeps each card tied to its movie when the filter changes.
                        // Ids must be unique within filtered, since Compose rejects duplicate
                        // keys.
                        items(
                            items = filtered,
                            key = { it.id },
                        ) { movie ->
                            val progress = progressMap[movie.toPlayable().progressKey]
                            // The progress bar appears only for playback that has started and not
                            // finished; a position of 0 or a finished entry hides it. The badge
                            // appears when the repository judges addedAt as recent.
                            PosterCard(
                                title = movie.title,
                                subtitle = movie.year,
                                posterUrl = movie.posterUrl,
                                onClick = { onPlay(movie.toPlayable()) },
                                rating = movie.rating,
                                badge = if (IPTVRepository.isRecentlyAdded(movie.addedAt)) newBadgeLabel else null,
                                progress = if (progress != null && !progress.finished && progress.positionMs > 0)
                                    progress.fraction else null,
                            )
                        }
                    }
                }
            }
        }
    }
}
