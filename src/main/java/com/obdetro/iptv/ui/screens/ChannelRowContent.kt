/*
 * Draws rows of lazy channel lists, either beside current playback or for search results. A row
 * counts as playing when the channel id equals the media's itemId, and as favorite when its
 * favoriteKey is in the favorites set. The search variant reads that set through State, so
 * changing it recomposes the rows. Click handlers are remembered per row and rebuilt only when
 * their keys change.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.ChannelRowItem

class ChannelRowContent(
    private val items: List<Channel>,
    private val favorites: Set<String>,
    private val media: PlayableMedia,
    private val onSwitch: (PlayableMedia) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list's item count has to be items.size.
        val channel = items[index]
        // Keying remember on media as well as channel rebuilds the click action when playback
        // changes, so it never compares against a stale itemId.
        ChannelRowItem(
            channel = channel,
            isFavorite = channel.favoriteKey in favorites,
            isPlaying = channel.id == media.itemId,
            onClick = remember(channel, media, onSwitch) { ChannelSwitchAction(channel, media, onSwitch) },
            onToggleFavorite = remember(channel) { SearchChannelFavorite(channel) },
        )
    }
}

/** Channel-row click: switches playback to the channel unless it is the one playing. */
internal class ChannelSwitchAction(
    private val channel: Channel,
    private val media: PlayableMedia,
    private val onSwitch: (PlayableMedia) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A click on the channel already playing does nothing.
        if (channel.id != media.itemId) onSwitch(channel.toPlayable())
    }
}

internal class SearchChannelRowContent(
    private val items: List<Channel>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val favorites: State<Set<String>>,
    private val results: MutableState<SearchResults>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val channel = items[index]
        ChannelRowItem(
            channel = channel,
            isFavorite = channel.favoriteKey in favorites.value,
            onClick = remember(onPlay, channel) { SearchChannelPlay(onPlay, channel, results) },
            onToggleFavorite = remember(channel) { SearchChannelFavorite(channel) }
        )
    }
}
