package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt2 {
    /**
     * Fixed white, so it does not follow the theme colors used by neighbouring text.
     */
    @JvmField
    var `lambda-10`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_next_channel),
            color = Color.White,
        )
    }
}
