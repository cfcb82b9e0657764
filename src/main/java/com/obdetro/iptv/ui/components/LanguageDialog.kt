/*
 * Provides a dialog for picking the app language and a helper that turns each AppLanguage into its
 * display label. The dialog reads the current language once, lists every enum entry as a radio row
 * labelled by languageLabel, and hands the chosen entry to LanguageManager.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textWhite
import com.obdetro.iptv.util.AppLanguage
import com.obdetro.iptv.util.LanguageManager

/**
 * The when expression has to cover every AppLanguage entry. A new entry therefore needs a branch
 * here before it can appear in the dialog.
 */
@Composable
fun languageLabel(language: AppLanguage): String = when (language) {
    // Only the system option comes from a string resource. The two named languages are fixed text,
    // so each shows its own name whatever the current locale is.
    AppLanguage.SYSTEM  -> stringResource(R.string.language_system)
    AppLanguage.SPANISH -> "Español"
    AppLanguage.ENGLISH -> "English"
}

/**
 * Diálogo de selección de idioma de la app. Al elegir un idioma se cierra
 * el diálogo y se aplica vía [LanguageManager.apply].
 */
@Composable
fun LanguageDialog(onDismiss: () -> Unit) {
    // This value only decides which radio button is shown as selected. It is read during
    // composition and is not stored as state.
    val current = LanguageManager.current()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
        title = { Text(stringResource(R.string.language_title)) },
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                // Rows follow the declaration order of the enum, so the first entry, SYSTEM, comes
                // first.
                AppLanguage.entries.forEach { lang ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable {
                                // Tapping the row and tapping the radio button run the same pair
                                // of calls, so a tap anywhere on the row has the same effect.
                                onDismiss()
                                LanguageManager.apply(lang)
                            }
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Choosing the language that is already selected still closes the dialog
                        // and still calls LanguageManager.apply.
                        RadioButton(
                            selected = lang == current,
                            onClick = {
                                onDismiss()
                                LanguageManager.apply(lang)
                            },
                            colors = RadioButtonDefaults.colors(selectedColor = accentCyan),
                        )
                        Text(languageLabel(lang), color = textWhite)
                    }
                }
            }
        },
        containerColor = surfaceCard,
    )
}
