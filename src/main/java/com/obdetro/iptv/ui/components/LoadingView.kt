/*
 * Shows an indeterminate spinner above a centred label while a screen waits for data. The column
 * only pads and centres its two children, so the caller's modifier sets its size; passing
 * fillMaxSize centres the pair on the whole screen.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.textSecondary

/** A centred spinner with a label under it. */
@Composable
fun LoadingView(label: String, modifier: Modifier = Modifier) {
    // The padding comes after the caller's modifier, so it sits inside whatever size the caller
    // gives.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No progress value is passed, so the spinner keeps turning.
        CircularProgressIndicator(color = accentCyan, strokeWidth = 3.dp, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(14.dp))
        Text(label, color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}
