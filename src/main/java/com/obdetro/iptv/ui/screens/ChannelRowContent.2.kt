package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.ChannelRowItem

private class ChannelRowContent(
    private val items: List<*>,
    private val onPlay: (Any?, Any?) -> Unit,
    private val favorites: State<Set<String>>,
    private val results: MutableState<SearchResults>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Every item must be a Channel, or the cast throws.
        val channel = items[index] as Channel
        ChannelRowItem(
            channel = channel,
            isFavorite = channel.favoriteKey in favorites.value,
            onPlay = remember(onPlay, channel) { playChannelAction(onPlay, channel, results) },
            onFavorite = remember(channel) { channelFavoriteAction(channel) }
        )
    }
}
