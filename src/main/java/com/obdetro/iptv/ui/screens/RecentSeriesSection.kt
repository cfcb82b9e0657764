/*
 * Builds a home screen row of recently updated series: a header whose see-all action opens the
 * Series tab, then a horizontal lazy list of poster cards. RecentSeriesItemContent turns the
 * trimmed list into the per-index lambda that draws each card.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.navigation.Screen

internal class RecentSeriesSection(
    private val onNavigateTab: (Screen) -> Unit,
    private val series: State<List<Series>>,
    private val onOpenSeries: (String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column {
            val title = stringResource(id = R.string.recently_updated_series)
            val actionLabel = stringResource(id = R.string.action_see_all)
            SectionHeader(title, actionLabel) { onNavigateTab(Screen.Series) }
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
            ) {
                // Only the first 20 entries are shown: 35 series give 20 cards, 8 give 8, and an
                // empty list gives the header over an empty row.
                val rows = series.value.take(20)
                items(
                    count = rows.size,
                    key = { rows[it].id },
                    itemContent = RecentSeriesItemContent(rows, onOpenSeries),
                )
            }
        }
    }
}

/** Item content for the row above: the poster card of rows[index], which opens its series. */
internal fun RecentSeriesItemContent(
    rows: List<Series>,
    onOpenSeries: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index -> HomeScreenSeriesItemContent(rows, index, onOpenSeries) }
