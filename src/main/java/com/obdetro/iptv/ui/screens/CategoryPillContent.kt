package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.obdetro.iptv.ui.components.CategoryPill

/**
 * Each item must be a Pair of a Number id and a String label, or the casts throw.
 */
internal class CategoryPillContent(
    private val items: List<*>,
    private val tab: MutableIntState
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val (id, label) = items[index] as Pair<*, *>
        // The id becomes the tab index, so a pill is selected when the tab equals it.
        val tabIndex = (id as Number).toInt()
        CategoryPill(
            label = label as String,
            selected = tab.intValue == tabIndex,
            onClick = SearchTabSelect(tabIndex, tab)
        )
    }
}
