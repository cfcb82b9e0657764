/*
 * Click handler that toggles one channel's favourite flag in the repository's shared user data,
 * using its favoriteKey.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.repository.IPTVRepository

internal class SearchChannelFavorite(
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        IPTVRepository.userData.toggleFavorite(channel.favoriteKey)
    }
}
