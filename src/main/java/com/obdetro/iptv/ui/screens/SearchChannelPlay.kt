/*
 * Click handler that turns one searched channel into playable media and hands it to onPlay with
 * the full channel result list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.runtime.MutableState
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.SearchResults

internal class SearchChannelPlay(
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val channel: Channel,
    private val results: MutableState<SearchResults>,
) : () -> Unit {
    override fun invoke() {
        // results.value is read when clicked, so the newest channel list is passed.
        onPlay(channel.toPlayable(), results.value.channels)
    }
}
