/*
 * Draws one login tab's text, bold only when the shared mode state equals this tab's index.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun TabLabel(
    labelRes: Int,
    index: Int,
    mode: MutableIntState,
) {
        Text(
            text = stringResource(labelRes),
            fontSize = 13.sp,
            fontWeight = if (mode.intValue == index) FontWeight.Bold else FontWeight.Normal,
        )
}
