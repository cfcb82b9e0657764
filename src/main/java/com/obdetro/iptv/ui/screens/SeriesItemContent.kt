/*
 * Draws the poster card for one series at a given lazy list index. Tapping the card passes that
 * series' id to onOpenSeries, and a TV icon is the card's placeholder.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.ui.components.PosterCard

class SeriesItemContent(
    val items: List<Series>,
    val onOpenSeries: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items.
        val s = items[index]
        // The fixed 112dp width keeps every card in a row the same size.
        val cardModifier = Modifier.width(
            112.dp
        )
        PosterCard(
            s.title,
            s.year,
            s.posterUrl,
            { onOpenSeries(s.id) },
            cardModifier,
            s.rating,
            placeholderIcon = Icons.Default.Tv
        )
    }
}
