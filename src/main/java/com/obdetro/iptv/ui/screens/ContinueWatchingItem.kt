/*
 * Renders one poster card per continue-watching entry inside a lazy list. The index picks the
 * entry from items, and a click hands that entry's playable form to onPlay with an empty channel
 * list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.PosterCard
import com.obdetro.iptv.ui.components.progressSubtitle

internal class ContinueWatchingItem(
    private val items: List<WatchProgress>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items or the list lookup throws, so the item count the list is
        // given has to match items.size.
        val entry = items[index]
        PosterCard(
            title = entry.title,
            subtitle = progressSubtitle(entry),
            posterUrl = entry.posterUrl,
            progress = entry.fraction,
            modifier = Modifier.width(120.dp),
            onClick = { onPlay(IPTVRepository.playableFor(entry), emptyList()) },
        )
    }
}
