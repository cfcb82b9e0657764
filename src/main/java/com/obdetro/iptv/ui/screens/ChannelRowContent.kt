package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.ui.components.ChannelRowItem

/**
 * Draws the channel at a given index of items in a lazy list.
 */
class ChannelRowContent(
    private val items: List<Channel>,
    private val favorites: Set<String>,
    private val media: PlayableMedia,
    private val onSwitch: (PlayableMedia) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Handlers are remembered by their inputs and rebuilt only when those change. A channel
        // counts as selected when its id matches the playing item's id.
        ChannelRowItem(
            c = channel,
            isFavorite = channel.favoriteKey in favorites,
            isSelected = channel.id == media.itemId,
            onClick = remember(channel, media, onSwitch) { ChannelSwitchAction(channel, media, onSwitch) },
            onFavoriteClick = remember(channel) { ChannelFavoriteToggle(channel) },
        )
    }
}
