/*
 * Draws one saved-item row as a rounded card. A tap anywhere on the card opens the item, and a
 * trailing icon button removes it. The image, the text column and the button sit left to right.
 * The text column stretches to fill the width between the image and the button. The subtitle and
 * the progress bar appear only when there is something to show.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.accentMagenta
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textWhite

/**
 * A My List row: image (with [leadingIcon] as its placeholder), title, subtitle label in
 * [labelContentColor], an optional progress bar (0..1), and the remove action at the end.
 */
@Composable
fun MyListItemRow(
    title: String,
    subtitle: String,
    imageUrl: String,
    onOpen: () -> Unit,
    removeActionIcon: ImageVector,
    removeDescription: String,
    onRemoveClick: () -> Unit,
    leadingIcon: ImageVector? = null,
    progressFraction: Float? = null,
    labelContentColor: Color = accentCyan,
) {
    // Order matters in this chain. The first padding is the gap between cards and stays outside
    // the click area. The clip comes before background and clickable, so both the fill and the
    // press ripple follow the rounded corners. The last padding insets the content on the start,
    // top and bottom only, so the remove button reaches the end edge.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(surfaceCard)
            .clickable(onClick = onOpen)
            .padding(start = 8.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // There is no content description because the title sits beside the image.
        // ContentScale.Fit shows the whole image inside the 56 by 80 dp box instead of cropping
        // it, which is RemoteImage's default.
        RemoteImage(
            imageUrl,
            null,
            Modifier.size(width = 56.dp, height = 80.dp).clip(RoundedCornerShape(8.dp)),
            icon = leadingIcon ?: Icons.Default.Movie,
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the width left after the image, the spacer and the button.
        // Long titles then ellipsize and do not push the remove button out of the row.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = textWhite,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A subtitle that is empty or only spaces removes both the text and its 2 dp spacer.
            if (subtitle.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = labelContentColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (progressFraction != null) {
                Spacer(Modifier.height(8.dp))
                Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(borderStroke)) {
                    // The fraction is clamped, so 1.4 fills the whole 3 dp track and -0.2 leaves
                    // it empty. For example, 0.25 fills a quarter of the text column's width.
                    Box(Modifier.fillMaxWidth(progressFraction.coerceIn(0f, 1f)).fillMaxHeight().background(accentCyan))
                }
            }
        }
        // The icon button handles its own taps, so pressing remove does not also open the item.
        IconButton(onClick = onRemoveClick) {
            MyListItemRowTrailingIcon(removeActionIcon, removeDescription, accentMagenta)
        }
    }
}
