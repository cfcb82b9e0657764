/*
 * When the tile is clicked, converts the channel to playable media and hands it to onPlay with the
 * state's current list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.runtime.State
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable

internal class ChannelPlayAction(
    val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    val channel: Channel,
    val channels: State<List<Channel>>,
) : () -> Unit {
    override fun invoke() {
        onPlay(channel.toPlayable(), channels.value)
    }
}
