/*
 * Settings list row with no subtitle that passes taps straight to the caller's onOpenMyList
 * callback.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R

@Composable
internal fun LazyItemScope.SettingsMyListRow(
    onOpenMyList: () -> Unit
) {
    // The callback is passed through unwrapped, so what a tap does is decided entirely by the
    // caller.
    SettingsRow(
        icon = Icons.Default.Bookmark,
        title = stringResource(R.string.nav_my_list),
        onClick = onOpenMyList
    )
}
