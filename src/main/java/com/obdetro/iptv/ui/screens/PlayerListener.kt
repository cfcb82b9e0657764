/*
 * Mirrors ExoPlayer events into Compose state: the playing and buffering flags, the current error
 * and the known duration. Reaching READY clears any earlier error and stores a positive duration,
 * and ENDED runs whatever end callback the state holds at that moment. A behind-live-window error
 * is recovered in place by jumping back to the live edge and preparing again. Any other error is
 * published, clears buffering and forces the controls visible.
 */
package com.obdetro.iptv.ui.screens

import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

/** Player.Listener: reacciona a estado play/pause/buffer/error/ended. */
@OptIn(UnstableApi::class)
class PlayerListener(
    private val isPlayingState: androidx.compose.runtime.MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val isBufferingState: androidx.compose.runtime.MutableState<Boolean>,
    private val playbackErrorState: androidx.compose.runtime.MutableState<PlaybackException?>,
    private val durationMsState: androidx.compose.runtime.MutableLongState,
    private val latestOnEndedState: androidx.compose.runtime.State<() -> Unit>,
    private val controlsVisibleState: androidx.compose.runtime.MutableState<Boolean>,
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }
    override fun onPlaybackStateChanged(state: Int) {
        isBufferingState.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) {
            playbackErrorState.value = null
            // TIME_UNSET and zero keep the earlier value; a live stream with an unknown duration
            // leaves the stored duration unchanged.
            val d = exoPlayer.duration.takeIf { it != C.TIME_UNSET && it > 0L }
            if (d != null) durationMsState.longValue = d
        }
        if (state == Player.STATE_ENDED) {
            latestOnEndedState.value.invoke()
        }
    }
    override fun onPlayerError(error: PlaybackException) {
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            exoPlayer.seekToDefaultPosition()
            exoPlayer.prepare()
            return
        }
        playbackErrorState.value = error
        isBufferingState.value = false
        controlsVisibleState.value = true
    }
}
