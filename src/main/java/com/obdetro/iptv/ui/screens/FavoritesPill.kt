/*
 * Draws the favorites category pill in a lazy list item, labelled with the favorite count, and
 * writes TAB_FAVORITES into the shared tab state on click.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.ui.components.CategoryPill

@Composable
internal fun LazyItemScope.FavoritesPill(
    favoriteCount: Int,
    tab: MutableIntState,
) {
    // A count of 5 gives a " (5)" suffix.
    val label = stringResource(R.string.cat_favorites) + " ($favoriteCount)"

    CategoryPill(
        label = label,
        selected = tab.value == 1,
        onClick = { tab.intValue = TAB_FAVORITES },
    )
}
