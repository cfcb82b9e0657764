/*
 * Draws one channel row for a list index. It marks the row as a favorite when the channel's
 * favoriteKey is in favorites, and as playing when its id equals currentId.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.ChannelRowItem

internal class ChannelPickerItemContent(private val items: List<Channel>, private val favorites: Set<String>, private val currentId: String, private val onSelect: (Channel) -> Unit) {
  @Composable
  public operator fun invoke(receiver: LazyItemScope, index: Int): Unit {
    val ch = items.get(index)
    // The favorite toggle writes through IPTVRepository.userData by favoriteKey rather than
    // changing the favorites set held here.
    ChannelRowItem(channel = ch, isFavorite = favorites.contains(ch.favoriteKey), onClick = { onSelect(ch) }, onToggleFavorite = { IPTVRepository.userData.toggleFavorite(ch.favoriteKey) }, isPlaying = ch.id == currentId)
  }
}
