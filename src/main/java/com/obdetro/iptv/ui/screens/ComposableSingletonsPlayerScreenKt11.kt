package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

internal object ComposableSingletonsPlayerScreenKt11 {
    /**
     * No color is set, so the text takes the content color of the enclosing button or row.
     */
    @JvmField
    var `lambda-9`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_retry))
    }
}
