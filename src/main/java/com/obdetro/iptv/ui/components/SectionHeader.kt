/*
 * Draws the header row for a content section: a bold, one-line title that takes the width left
 * over, and, when asked for, a small tappable link at the end. The row has 16 dp of padding at the
 * start and 8 dp at the end. The link adds 8 dp of its own, so its text lines up 16 dp from the
 * edge, like the title.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.textWhite

/** A section title, with an action link at the end when both [actionLabel] and [onAction] are given. */
@Composable
fun SectionHeader(title: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Because of weight(1f), a long title is cut with an ellipsis before it reaches the link,
        // and the link keeps its full width.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = textWhite,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The link shows only when both the label and the callback are given. If either is
        // missing, nothing is drawn and the title keeps the whole row.
        if (actionLabel != null && onAction != null) {
            // Clipping before clickable keeps the ripple rounded. The padding after clickable
            // makes the touch area larger than the text.
            Text(
                actionLabel,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onAction)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = accentCyan,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
