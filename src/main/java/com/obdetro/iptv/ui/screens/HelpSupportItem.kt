/*
 * Builds a settings row with a support icon and a localized title, with no subtitle; a tap opens
 * the build's support URL through openUrl. remember(context) keeps one tap handler per Context and
 * builds a new one only when the Context changes.
 */
package com.obdetro.iptv.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.BuildConfig
import com.obdetro.iptv.R
import com.obdetro.iptv.util.openUrl

internal class HelpSupportItem(
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsRow(
            icon = Icons.Default.SupportAgent,
            title = stringResource(R.string.help_support),
            onClick = remember(context) {
                { openUrl(context, BuildConfig.SUPPORT_URL) }
            },
        )
    }
}
