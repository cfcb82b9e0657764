/*
 * Click handler that resolves a watch-progress entry to playable media through IPTVRepository and
 * calls onPlay with it and an empty channel list.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.IPTVRepository

internal class PlayContinueWatchingEntry(
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val entry: WatchProgress,
) : () -> Unit {
    override fun invoke() {
        onPlay(IPTVRepository.playableFor(entry), emptyList())
    }
}
