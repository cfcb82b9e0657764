package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.textSecondary

internal object ComposableSingletonsPlayerScreenKt10 {
    /**
     * Captures nothing, so one shared instance serves every call. The RowScope receiver means it
     * runs only inside a Row, such as button content.
     */
    @JvmField
    var `lambda-8`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_cancel),
            color = textSecondary,
        )
    }
}
