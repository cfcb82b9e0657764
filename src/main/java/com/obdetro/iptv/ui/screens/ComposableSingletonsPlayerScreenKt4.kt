package com.obdetro.iptv.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt4 {
    /**
     * No receiver, so it fits any plain composable slot, such as an icon button. The description
     * gives screen readers a spoken label.
     */
    @JvmField
    var `lambda-2`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
            contentDescription = stringResource(R.string.player_episodes),
            tint = Color.White,
        )
    }
}
