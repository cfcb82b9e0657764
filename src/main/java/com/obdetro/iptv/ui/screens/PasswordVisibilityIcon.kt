/*
 * Draws the password field's visibility icon from a shared flag that it only reads, so the caller
 * must toggle the flag.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.textSecondary

@Composable
internal fun PasswordVisibilityIcon(
    passwordVisible: MutableState<Boolean>,
) {
        Icon(
            imageVector =
                if (passwordVisible.value) {
                    // Shown while the password is visible. The description below switches with the
                    // same flag, so the icon and its spoken label always agree.
                    Icons.Filled.VisibilityOff
                } else {
                    Icons.Filled.Visibility
                },
            contentDescription =
                stringResource(
                    if (passwordVisible.value) R.string.cd_hide_password else R.string.cd_show_password,
                ),
            modifier = Modifier.size(20.dp),
            tint = textSecondary,
        )
}
