/*
 * Settings list row that shows the current app language as its subtitle and, when tapped, sets the
 * caller-owned showLanguageDialog flag to true; the row never resets that flag, so closing the
 * dialog is up to its owner.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.components.languageLabel
import com.obdetro.iptv.util.LanguageManager

@Composable
internal fun LazyItemScope.SettingsLanguageRow(
    showLanguageDialog: MutableState<Boolean>
) {
    // The subtitle is recomputed from LanguageManager.current() each time this row composes.
    SettingsRow(
        icon = Icons.Default.Language,
        title = stringResource(R.string.language_title),
        subtitle = languageLabel(LanguageManager.current()),
        onClick = { showLanguageDialog.value = true }
    )
}
