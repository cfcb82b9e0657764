/*
 * Renders a search-results section for series inside a lazy list: a header with the total series
 * count and a see-all action that sets the shared tab to TAB_SERIES, then a horizontal row of
 * series items. All data comes from the caller's mutable state holders, so reading results.value
 * here makes the section recompose when the search results change.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.SectionHeader

internal class SeriesSectionContent(
    private val tab: MutableIntState,
    private val onOpenSeries: (String) -> Unit,
    private val results: MutableState<SearchResults>
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SectionHeader(
                title = stringResource(R.string.nav_series) + " (${results.value.series.size})",
                actionLabel = stringResource(R.string.action_see_all),
                onAction = { tab.intValue = TAB_SERIES }
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Caps the row at twenty items while the header still counts them all, so 35
                // results show "(35)" with only 20 in the row.
                val shown = results.value.series.take(20)
                // Keys each item by series id so items keep their state when results change; ids
                // must be unique within the shown list.
                items(shown.size, key = { shown[it].id }) {
                    HomeScreenSeriesItemContent(shown, it, onOpenSeries)
                }
            }
        }
    }
}
