package com.obdetro.iptv.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.BuildConfig
import com.obdetro.iptv.R
import com.obdetro.iptv.util.openUrl

internal class AboutItem(
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The subtitle is the build's version name and code. remember(context)
        // rebuilds the tap handler only for a new Context.
        SettingsRow(
            icon = Icons.Default.Info,
            title = stringResource(R.string.about_app),
            subtitle = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            onClick = remember(context) {
                { openUrl(context, BuildConfig.WEB_URL) }
            },
        )
    }
}
