/*
 * Draws one settings row with a crash-reporting title, a description and a switch, and keeps the
 * caller's MutableState in step with CrashReporter. The caller owns the state. A tap on the row or
 * a flip of the switch writes the state first. It then passes the same value to
 * CrashReporter.setEnabled, so the state and the reporter agree after each input.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obdetro.iptv.R
import com.obdetro.iptv.crash.CrashReporter
import com.obdetro.iptv.ui.theme.accentBlue
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite

internal class CrashReportsItem(
    private val crashReportsEnabled: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Order matters: clip comes before background so the fill keeps the 12dp rounded corners.
        // Clickable comes before padding so the whole padded row takes taps, not only its inner
        // content.
        val rowModifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(surfaceCard)
            .border(0.8.dp, borderStroke, RoundedCornerShape(12.dp))
            // Tapping anywhere on the row toggles crash reporting
            .clickable(
                onClick = remember {
                    {
                        // The state is flipped before setEnabled reads it, so false becomes true
                        // and setEnabled(true) is called. remember with no key keeps this same
                        // lambda across recompositions.
                        crashReportsEnabled.value = !crashReportsEnabled.value
                        CrashReporter.setEnabled(crashReportsEnabled.value)
                    }
                }
            )
            .padding(horizontal = 16.dp, vertical = 12.dp)

        Row(
            modifier = rowModifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // No content description is given because the title text beside the icon already names
            // the row.
            Icon(
                imageVector = Icons.Default.BugReport,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textSecondary,
            )
            Spacer(Modifier.width(14.dp))
            // Weight 1f gives the text column all the width left after the icon and spacer, which
            // pushes the switch to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.crash_reports_title),
                    color = textWhite,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    stringResource(R.string.crash_reports_description),
                    color = textSecondary,
                    fontSize = 11.sp,
                )
            }
            // The switch shows the shared state and passes its new checked value to both the state
            // and CrashReporter.
            Switch(
                checked = crashReportsEnabled.value,
                onCheckedChange = remember {
                    { enabled ->
                        crashReportsEnabled.value = enabled
                        CrashReporter.setEnabled(enabled)
                    }
                },
                colors = SwitchDefaults.colors(checkedTrackColor = accentBlue),
            )
        }
    }
}
