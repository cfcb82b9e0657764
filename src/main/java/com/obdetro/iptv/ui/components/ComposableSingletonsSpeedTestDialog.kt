/*
 * Holds the speed test dialog's close icon as one stored composable lambda, tinted with
 * textSecondary and given a localized close description for accessibility.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.textSecondary

/**
 * Object fields are set up once, so every caller passing closeIcon gets the same lambda instance
 * rather than a new one per composition.
 */
internal object ComposableSingletonsSpeedTestDialog {
    // Close icon of the speed test dialog
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_close),
            tint = textSecondary
        )
    }
}
