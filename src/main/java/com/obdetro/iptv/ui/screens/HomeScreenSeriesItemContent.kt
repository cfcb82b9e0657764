/*
 * Draws a single series poster for a lazy list, taken from a shared list by index; tapping it
 * passes the series id to onOpenSeries instead of starting playback.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.PosterCard

@Composable
fun LazyItemScope.HomeScreenSeriesItemContent(
    items: List<Series>,
    index: Int,
    onOpenSeries: (String) -> Unit
) {
    // index must be within the bounds of items, or this throws IndexOutOfBoundsException.
    val item = items[index]
    // The badge_new label depends on lastModified, so a series counts as recent when it last
    // changed, not when it was first added.
    PosterCard(
        title = item.title, 
        subtitle = item.year, 
        posterUrl = item.posterUrl, 
        rating = item.rating,
        badge = if (IPTVRepository.isRecentlyAdded(item.lastModified)) stringResource(R.string.badge_new) else null, 
        modifier = Modifier.width(115.dp),
        placeholderIcon = Icons.Default.Tv,
        onClick = { onOpenSeries(item.id) }
    )
}
