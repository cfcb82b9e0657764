/*
 * Click handler that converts a channel to playable media and passes the favorite channels to
 * onPlay as its channel list.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable

internal class PlayFavoriteChannel(
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val channel: Channel,
    private val favoriteChannels: List<Channel>,
) : () -> Unit {
    override fun invoke() {
        onPlay(channel.toPlayable(), favoriteChannels)
    }
}
