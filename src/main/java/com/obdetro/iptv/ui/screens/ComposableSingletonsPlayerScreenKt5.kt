package com.obdetro.iptv.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt5 {
    /**
     * Same shape as the episodes icon. The channels string here also labels the lazy-list header,
     * so the two stay in step.
     */
    @JvmField
    var `lambda-3`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = stringResource(R.string.player_channels),
            tint = Color.White,
        )
    }
}
