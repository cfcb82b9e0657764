package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.accentCyan

internal object ComposableSingletonsPlayerScreenKt8 {
    /**
     * The accent color and small 12 sp size set this apart from the plain action labels. It needs
     * a RowScope caller.
     */
    @JvmField
    var `lambda-6`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_start_over),
            color = accentCyan,
            fontSize = 12.sp,
        )
    }
}
