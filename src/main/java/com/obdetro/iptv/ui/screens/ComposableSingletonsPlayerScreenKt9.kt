package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt9 {
    /**
     * With no color or size given, it takes its styling from the surrounding button or row.
     */
    @JvmField
    var `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.player_play_now))
    }
}
