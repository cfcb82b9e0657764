/*
 * Builds lazy-list content for a home screen: a continue-watching section with a header and a
 * horizontal row of entries, and a helper that adds one category pill per category to an enclosing
 * lazy list. Each composable receives its data and click callbacks from the caller and holds no
 * state of its own.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.ui.components.CategoryPill
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.components.categoryLabel
import com.obdetro.iptv.ui.navigation.Screen

@Composable
private fun LazyItemScope.ContinueWatchingContent(
    onNavigateTab: (Screen) -> Unit,
    continueWatching: List<WatchProgress>,
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
) {
    Column {
        // "See all" opens the My List tab
        SectionHeader(
            stringResource(R.string.continue_watching),
            stringResource(R.string.action_see_all),
            { onNavigateTab(Screen.MyList) },
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are addressed by index, and each is keyed by its entry's key so per-item state
            // follows the entry when the list reorders; keys must be unique, because Compose lazy
            // lists reject duplicate keys.
            items(continueWatching.size, key = {
                continueWatching[it].key
            }) { index ->
                ContinueWatchingItem(continueWatching, onPlay).run { Content(index) }
            }
        }
    }
}

internal fun LazyListScope.liveCategoryPills(
    categories: List<Category>,
    onOpenLiveCategory: (String) -> Unit,
) {
    // Category ids serve as keys, so duplicate ids in categories would fail the same way. Every
    // pill gets false for its second argument, and tapping it passes only the category id upward.
    items(categories, key = {
        it.id
    }) { category ->
        CategoryPill(
            categoryLabel(category),
            false,
            { onOpenLiveCategory(category.id) },
        )
    }
}
