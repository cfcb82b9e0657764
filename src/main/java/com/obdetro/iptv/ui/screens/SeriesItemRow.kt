/*
 * Draws one series row in a lazy list, sending its open action to onOpenSeries and its remove
 * action to toggleFavorite on UserDataStore.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.ui.components.MyListItemRow

@Composable
internal fun LazyItemScope.SeriesItemRow(
    index: Int,
    items: List<Series>,
    onOpenSeries: (String) -> Unit,
    removeLabel: String,
    userData: UserDataStore,
) {
    // Throws IndexOutOfBoundsException if index lies outside items.
    val item = items[index]

    // The subtitle joins the series type label and the year with " • ". listOfNotNull drops a null
    // year, so year 2019 gives "<label> • 2019" and no year gives the label alone.
    MyListItemRow(
        title = item.title,
        subtitle = listOfNotNull(stringResource(R.string.type_series), item.year)
            .joinToString(" • "),
        imageUrl = item.posterUrl,
        onOpen = OpenFavoriteSeries(onOpenSeries, item),
        removeActionIcon = Icons.Default.Favorite,
        removeDescription = removeLabel,
        onRemoveClick = ToggleFavoriteSeries(userData, item),
        leadingIcon = Icons.Default.Tv,
    )
}
