/*
 * Renders one search result row: it picks the channel at the index, checks its favorite key
 * against the shared favorites set, and hands ChannelRowItem a remembered play action and favorite
 * toggle.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.ui.components.ChannelRowItem

/** Draws the search result row for the channel at a list index. */
class SearchScreenItemContent(
    private val items: List<Channel>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val favorites: State<Set<String>>,
    private val results: MutableState<List<Channel>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val ch = items[index]
        // Reading favorites.value during composition makes this row recompose whenever the
        // favorites set changes.
        val isFav = favorites.value.contains(ch.favoriteKey)
        // Keyed on onPlay and ch, so recompositions reuse the same handler until either changes.
        val onClick = remember(onPlay, ch) {
            ChannelPlayAction(onPlay, ch, results)
        }
        val onToggleFavorite = remember(ch) { SearchChannelFavorite(ch) }
        ChannelRowItem(
            channel = ch,
            isFavorite = isFav,
            onClick = onClick,
            onToggleFavorite = onToggleFavorite,
        )
    }
}
