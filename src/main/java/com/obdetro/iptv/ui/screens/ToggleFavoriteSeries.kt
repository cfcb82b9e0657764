/*
 * Click handler that calls toggleFavorite on UserDataStore with the series' favoriteKey.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Series

internal class ToggleFavoriteSeries(
    private val userData: UserDataStore,
    private val item: Series,
) : () -> Unit {
    override fun invoke() {
        userData.toggleFavorite(item.favoriteKey)
    }
}
