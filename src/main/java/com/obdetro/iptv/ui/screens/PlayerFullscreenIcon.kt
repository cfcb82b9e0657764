/*
 * Draws the white fullscreen toggle icon. While immersive it shows the exit-fullscreen glyph and
 * label, otherwise the enter-fullscreen ones, so icon and accessibility text always agree.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun PlayerFullscreenIcon(immersive: Boolean) {
    Icon(
        imageVector = if (immersive) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
        contentDescription = androidx.compose.ui.res.stringResource(
            if (immersive) com.obdetro.iptv.R.string.player_exit_fullscreen
            else com.obdetro.iptv.R.string.player_fullscreen
        ),
        tint = androidx.compose.ui.graphics.Color.White,
    )
}
