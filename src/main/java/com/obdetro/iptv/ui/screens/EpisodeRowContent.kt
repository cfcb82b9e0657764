/*
 * Draws one episode row per index of a series' episode list, showing whether it is playing and how
 * far it was watched, using the progress map keyed by progressKey.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.ui.components.EpisodeRow

class EpisodeRowContent(
    private val items: List<Episode>,
    private val progresses: Map<String, WatchProgress>,
    private val media: PlayableMedia,
    private val onSwitch: (PlayableMedia) -> Unit,
    private val details: SeriesDetails,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        val progress = progresses[episode.progressKey]
        // A finished entry shows as watched with no bar, an unfinished one at fraction 0.4 shows a
        // 0.4 bar, and no entry gives null and not watched.
        EpisodeRow(
            episode = episode,
            isPlaying = episode.id == media.itemId,
            progress = progress?.takeIf { !it.finished }?.fraction,
            watched = progress?.finished == true,
            onClick = {
                if (episode.id != media.itemId) {
                    // Only a different episode switches playback, built with the series from
                    // details.
                    onSwitch(episode.toPlayable(details.series))
                }
            },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
