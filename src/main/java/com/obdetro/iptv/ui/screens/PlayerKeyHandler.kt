package com.obdetro.iptv.ui.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

/**
 * Handler para el evento `onPreviewKeyEvent` del Box contenedor del player.
 * Captura las media keys:
 *  - Play/Pause, Play, Pause
 *  - Rewind, FastForward → seek ±30s
 *  - Next/Previous → cambio de canal (si corresponde)
 *  - DPAD: flechas izq/der seek ±10s (solo si no es en vivo y los controles están ocultos),
 *    centro/arriba/abajo mostrar controles
 *  - Space → toggle play, Enter → mostrar controles
 *
 * Todo key consumido retorna `true` (significa que nada más lo procesa).
 */
@OptIn(UnstableApi::class)
internal class PlayerKeyHandler(
    private val togglePlay: () -> Unit,
    private val exoPlayer: ExoPlayer,
    private val seekBy: (Long) -> Unit,
    private val playNext: (() -> Unit)?,
    private val playPrevious: (() -> Unit)?,
    private val isLive: Boolean,
    private val lastInteractionState: androidx.compose.runtime.MutableLongState,
    private val controlsVisibleState: androidx.compose.runtime.MutableState<Boolean>,
) {
    operator fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is handled. Returning false for KeyUp lets the release pass on, so each
        // press acts once.
        if (event.type != KeyEventType.KeyDown) return false
        // Any key down refreshes the last-interaction time, even a key this handler does not
        // consume.
        lastInteractionState.longValue = System.currentTimeMillis()
        return when (event.key) {
            Key.MediaPlayPause, Key.Spacebar -> { togglePlay(); true }
            Key.MediaPlay -> { exoPlayer.play(); true }
            Key.MediaPause -> { exoPlayer.pause(); true }
            // Seek offsets are in milliseconds, so 30_000 is 30 s forward and -30_000 is 30 s
            // back.
            Key.MediaFastForward -> { seekBy(30_000); true }
            Key.MediaRewind -> { seekBy(-30_000); true }
            // Without a playNext callback the key is left unconsumed, so outer handlers still
            // receive it.
            Key.MediaNext, Key.ChannelUp -> {
                if (playNext != null) {
                    playNext.invoke()
                    true
                } else {
                    false
                }
            }
            Key.MediaPrevious, Key.ChannelDown -> {
                if (playPrevious != null) {
                    playPrevious.invoke()
                    true
                } else {
                    false
                }
            }
            Key.DirectionRight -> {
                // While controls are visible, or on live streams, left/right are not consumed and
                // reach the focused control instead of seeking.
                if (!controlsVisibleState.value && !isLive) {
                    seekBy(SEEK_STEP_MS)
                    true
                } else {
                    false
                }
            }
            Key.DirectionLeft -> {
                if (!controlsVisibleState.value && !isLive) {
                    seekBy(-SEEK_STEP_MS)
                    true
                } else {
                    false
                }
            }
            Key.DirectionCenter, Key.Enter,
            Key.DirectionUp, Key.DirectionDown -> {
                // The first press only reveals the controls. Once they are visible, the key passes
                // through to the focused control.
                if (!controlsVisibleState.value) {
                    showControls(controlsVisibleState, lastInteractionState)
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
