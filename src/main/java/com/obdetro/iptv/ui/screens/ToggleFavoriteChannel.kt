/*
 * Click handler that calls toggleFavorite on UserDataStore with the channel's favoriteKey.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Channel

internal class ToggleFavoriteChannel(
    private val userData: UserDataStore,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        userData.toggleFavorite(channel.favoriteKey)
    }
}
