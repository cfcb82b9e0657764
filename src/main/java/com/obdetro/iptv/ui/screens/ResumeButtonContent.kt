/*
 * Draws the inside of a resume button: a play icon, then a one-line bold label, both tinted
 * deepBackground. The label's wording depends on target.kind, and the given episode code is filled
 * into the matching string resource. The RowScope receiver means it must be called from inside a
 * Row, such as a button's content slot.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.deepBackground

@Composable
internal fun RowScope.ResumeButtonContent(
    target: ResumeTarget,
    code: String,
) {
    // The icon has no content description because the label beside it already says what the button
    // does.
    Icon(Icons.Default.PlayArrow, contentDescription = null, tint = deepBackground)
    Spacer(Modifier.width(6.dp))
    // This when is used as an expression, so it must cover every case. Adding a ResumeKind value
    // needs a new branch here. For example, CONTINUE with code "S01E03" yields continue_episode
    // filled with "S01E03".
    val label = when (target.kind) {
        ResumeKind.START -> stringResource(R.string.play_episode, code)
        ResumeKind.CONTINUE -> stringResource(R.string.continue_episode, code)
        ResumeKind.NEXT -> stringResource(R.string.next_episode, code)
    }
    Text(
        text = label,
        color = deepBackground,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
