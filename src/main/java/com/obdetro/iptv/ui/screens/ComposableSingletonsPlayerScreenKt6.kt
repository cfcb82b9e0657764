package com.obdetro.iptv.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt6 {
    /**
     * The tint is fixed white rather than taken from the theme. Without the content description,
     * screen readers would have no label for this icon.
     */
    @JvmField
    var `lambda-4`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ClosedCaption,
            contentDescription = stringResource(R.string.player_tracks),
            tint = Color.White,
        )
    }
}
