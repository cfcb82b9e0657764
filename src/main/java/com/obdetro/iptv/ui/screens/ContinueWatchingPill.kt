/*
 * Draws the continue-watching category pill in a lazy list item, showing the entry count and
 * switching a tab index state that it shares with sibling pills.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.ui.components.CategoryPill

@Composable
internal fun LazyItemScope.ContinueWatchingPill(
    continueItems: List<WatchProgress>,
    tab: MutableIntState,
) {
    // With three entries, the label ends in " (3)".
    val label = stringResource(R.string.continue_watching) + " (${continueItems.size})"

    CategoryPill(
        label = label,
        selected = tab.value == 0,
        onClick = { tab.intValue = TAB_CONTINUE },
    )
}
