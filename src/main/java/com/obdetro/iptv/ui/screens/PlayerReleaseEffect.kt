/*
 * On dispose, detaches the listener so release fires no callbacks into it. It then runs the latest
 * save callback with false while the player is still usable, and releases the player last.
 */
package com.obdetro.iptv.ui.screens

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

@OptIn(UnstableApi::class)
internal class PlayerReleaseEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerListener,
    private val latestSaveState: androidx.compose.runtime.State<(Boolean) -> Unit>,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        latestSaveState.value.invoke(false)
        exoPlayer.release()
    }
}
