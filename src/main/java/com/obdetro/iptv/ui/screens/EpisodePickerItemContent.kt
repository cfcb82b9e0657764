/*
 * Draws one episode row for a list index. It looks up the episode's watch progress by progressKey,
 * and marks the row as playing when its id equals currentEpisodeId.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.ui.components.EpisodeRow

internal class EpisodePickerItemContent(private val items: List<Episode>, private val progress: Map<String, WatchProgress>, private val currentEpisodeId: String, private val onSelect: (Episode) -> Unit) {
  @Composable
  public operator fun invoke(receiver: LazyItemScope, index: Int): Unit {
    val ep = items.get(index)
    val p = progress.get(ep.progressKey)
    // A finished entry shows as watched with no progress fraction, an unfinished one passes its
    // fraction, and a missing entry passes null and is not watched.
    EpisodeRow(episode = ep, isPlaying = ep.id == currentEpisodeId, progress = if (p != null && !p.finished) p.fraction else null, watched = p != null && p.finished, onClick = { onSelect(ep) })
  }
}
