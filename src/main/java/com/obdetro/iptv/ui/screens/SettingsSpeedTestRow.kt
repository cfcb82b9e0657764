/*
 * Settings list row with no subtitle that asks for the speed test by setting the caller-owned
 * showSpeedTest flag to true.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

@Composable
internal fun LazyItemScope.SettingsSpeedTestRow(
    showSpeedTest: MutableState<Boolean>
) {
    // Tapping while the flag is already true changes nothing, and resetting it is left to the
    // flag's owner.
    SettingsRow(
        icon = Icons.Default.Speed,
        title = stringResource(R.string.speed_test_title),
        onClick = { showSpeedTest.value = true }
    )
}
