/*
 * Grid cell composable that draws the series at an index of the current search results as a poster
 * card with a TV placeholder icon; tapping opens it by id.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.PosterCard

internal class SearchSeriesPosterItem(
    private val onOpenSeries: (String) -> Unit,
    private val results: MutableState<SearchResults>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Reads results.value at composition, so index must be valid for the current series list.
        val series = results.value.series[index]
        PosterCard(series.title, series.year, series.posterUrl, { onOpenSeries(series.id) }, placeholderIcon = Icons.Default.Tv, rating = series.rating)
    }
}
