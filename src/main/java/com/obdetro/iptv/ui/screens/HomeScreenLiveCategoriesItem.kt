/*
 * Builds the home screen's live-category section. It shows a header whose action switches to the
 * live TV tab, then a horizontal row of chips. The chips are filled from the categories held in
 * state. Tapping a chip passes that category's id to onOpenLiveCategory. Because the state is read
 * inside the row's content, the chips follow later changes to the category list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.navigation.Screen

@Composable
internal fun LazyItemScope.HomeScreenLiveCategoriesItem(
    onNavigateTab: (Screen) -> Unit,
    liveCategories: State<List<Category>>,
    onOpenLiveCategory: (String) -> Unit,
) {
    Column {
        SectionHeader(
            stringResource(R.string.live_categories),
            stringResource(R.string.action_see_all),
            { onNavigateTab(Screen.LiveTv) },
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The home row shows at most the first 20 categories.
            val list = liveCategories.value.take(20)
            // Chips are keyed by category id, so ids must be unique within the shown slice or the
            // lazy row rejects the duplicate key; all chips share one null content type.
            items(
                count = list.size,
                key = { list[it].id },
                contentType = { null },
            ) { index ->
                val category = list[index]
                AssistChip(
                    onClick = { onOpenLiveCategory(category.id) },
                    label = { Text(category.name) },
                )
            }
        }
    }
}
