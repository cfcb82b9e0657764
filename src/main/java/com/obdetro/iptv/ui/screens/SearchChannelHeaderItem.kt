/*
 * Composable header for the live-channel section of search results: it shows a title with the
 * current channel count and a see-all action that switches the selected tab.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.SectionHeader

internal class SearchChannelHeaderItem(
    private val tab: MutableIntState,
    private val results: MutableState<SearchResults>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The title reads results.value, so it recomposes when new SearchResults are set; 12
        // channels gives a title ending in (12), and the action writes TAB_CHANNELS into the
        // shared tab state.
        SectionHeader(
            title = "${stringResource(R.string.nav_live_tv)} (${results.value.channels.size})",
            actionLabel = stringResource(R.string.action_see_all),
            onAction = { tab.intValue = TAB_CHANNELS },
        )
    }
}
