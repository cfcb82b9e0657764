/*
 * Draws the channel at the given index as a fixed-width tile; clicking plays that channel together
 * with whatever channel list the state holds at click time.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.ui.components.ChannelTile

@Composable
internal fun LazyItemScope.ChannelListItem(
    items: List<Channel>,
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
    channelsState: State<List<Channel>>,
    index: Int,
) {
    val channel = items[index]
    // Remembered on onPlay, channel and the state object, so recompositions reuse one handler; the
    // list itself is read later from the state, not captured now.
    val onClick =
        remember(onPlay, channel, channelsState) {
            ChannelPlayAction(
                onPlay,
                channel,
                channelsState,
            )
        }
    ChannelTile(
        channel,
        onClick,
        Modifier.width(112.dp),
    )
}
