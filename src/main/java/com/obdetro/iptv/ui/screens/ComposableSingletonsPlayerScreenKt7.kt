package com.obdetro.iptv.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt7 {
    @JvmField
    var `lambda-5`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AspectRatio,
            contentDescription = stringResource(R.string.player_aspect_ratio),
            tint = Color.White,
        )
    }
}
