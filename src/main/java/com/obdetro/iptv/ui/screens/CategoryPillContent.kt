package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.obdetro.iptv.ui.components.CategoryPill

/**
 * Each item is a pair of a tab id and its label.
 */
internal class CategoryPillContent(
    private val items: List<Pair<Int, String>>,
    private val tab: MutableIntState
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val (tabIndex, label) = items[index]
        // A pill is selected when the tab equals its id.
        CategoryPill(
            label = label,
            selected = tab.intValue == tabIndex,
            onClick = SearchTabSelect(tabIndex, tab)
        )
    }
}
