/*
 * Lays out the season picker as a horizontal lazy row inside an outer lazy list item, handing each
 * index to SeasonPickerItemContent along with the current season and the shared selectedSeason
 * state.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.data.model.SeriesDetails

// Horizontal row of season pills, one per season of the series.
internal class SeasonRowContent(
    private val details: SeriesDetails,
    private val season: Season,
    private val selectedSeason: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val seasons = details.seasons
            // Season numbers serve as keys, so two seasons with the same number would make LazyRow
            // throw; contentType is null for every pill.
            items(
                count = seasons.size,
                key = { index -> seasons[index].number },
                contentType = { null },
                itemContent = { index -> SeasonPickerItemContent(seasons, season, selectedSeason)(this, index) },
            )
        }
    }
}
