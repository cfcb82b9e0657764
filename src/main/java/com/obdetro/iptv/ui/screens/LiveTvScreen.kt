/*
 * Shows the live TV tab. It collects channels, live categories, catalog load status and favorites
 * from IPTVRepository as Compose state, then builds two derived values: a category list with
 * virtual entries added, and the channels filtered by the selected category. These are drawn
 * between a top bar and a bottom bar. Selection, scroll position and navigation are owned by the
 * caller; the only write made here is toggling a favorite through the repository's user data.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.data.model.CategoryIds
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.repository.filterByCategory
import com.obdetro.iptv.ui.components.CatalogSection
import com.obdetro.iptv.ui.components.CategoryBar
import com.obdetro.iptv.ui.components.ChannelRowItem
import com.obdetro.iptv.ui.components.MessageView
import com.obdetro.iptv.ui.components.RNXBottomBar
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.components.withVirtualCategories
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.deepBackground

/**
 * The selected category and list position live with the caller. onCategorySelected must pass the
 * new id back as selectedCategory, or the bar and the list stay as they are.
 */
@Composable
fun LiveTvScreen(
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    listState: LazyListState,
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
    onNavigateTab: (Screen) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Each collectAsState subscribes to a repository flow. Any new value recomposes this screen
    // and re-runs each remembered block whose keys changed.
    val channels by IPTVRepository.channels.collectAsState()
    val categories by IPTVRepository.liveCategories.collectAsState()
    val catalogState by IPTVRepository.catalogState.collectAsState()
    val favorites by IPTVRepository.userData.favorites.collectAsState()
    // favorites is a key, so the favorites count updates as soon as a channel is starred or
    // unstarred. For example, 120 channels with 3 of their favoriteKey values in favorites give
    // allCount 120 and favoritesCount 3.
    val categoriesWithVirtual = remember(categories, channels, favorites) {
        categories.withVirtualCategories(
            allCount = channels.size,
            favoritesCount = channels.count { it.favoriteKey in favorites },
        )
    }
    // Any change to the selected category, the categories or favorites recomputes the list. While
    // the favorites category is selected, an unstarred channel therefore drops out of the list
    // straight away.
    val filtered = remember(channels, categories, selectedCategory, favorites) {
        channels.filterByCategory(
            categoryId = selectedCategory,
            categories = categories,
            favorites = favorites,
            categoryIdsOf = { it.categoryIds },
            favoriteKeyOf = { it.favoriteKey },
        )
    }

    Scaffold(
        topBar = {
            RNXTopBar(
                title = stringResource(R.string.nav_live_tv),
                onSearch = onOpenSearch,
                onSettings = onOpenSettings,
            )
        },
        bottomBar = { RNXBottomBar(current = Screen.LiveTv, onNavigate = onNavigateTab) },
        containerColor = deepBackground,
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // showContent is based on the full channel list, not on filtered. So a category with
            // no matching channels is handled by the empty branch below, not here.
            CatalogSection(
                status = catalogState.live,
                showContent = channels.isNotEmpty(),
            ) {
                CategoryBar(
                    categories = categoriesWithVirtual,
                    selectedId = selectedCategory,
                    onSelect = onCategorySelected,
                    title = stringResource(R.string.live_categories),
                )
                // The favorites icon and text appear only when the favorites virtual category is
                // selected. Every other empty result, including real categories with no channels,
                // gets the generic empty message.
                if (filtered.isEmpty()) {
                    MessageView(
                        icon = if (selectedCategory == CategoryIds.FAVORITES) Icons.Default.FavoriteBorder else Icons.Default.Inbox,
                        text = stringResource(
                            if (selectedCategory == CategoryIds.FAVORITES) R.string.empty_favorites_channels
                            else R.string.empty_category
                        ),
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(top = 4.dp, bottom = 16.dp)
                    ) {
                        // Items are keyed by channel id, so ids must be unique within filtered,
                        // because LazyColumn rejects duplicate keys. On click, the caller receives
                        // both the chosen channel and the whole filtered list it came from.
                        items(
                            filtered,
                            key = { it.id },
                        ) { ch ->
                            ChannelRowItem(
                                channel = ch,
                                isFavorite = ch.favoriteKey in favorites,
                                onClick = { onPlay(ch.toPlayable(), filtered) },
                                onToggleFavorite = { IPTVRepository.userData.toggleFavorite(ch.favoriteKey) },
                            )
                        }
                    }
                }
            }
        }
    }
}
