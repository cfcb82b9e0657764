/*
 * Draws the large card at the top of home. Full-size artwork sits behind a gradient, with the text
 * block and buttons anchored to the bottom-left corner. All content comes in through parameters.
 * The subtitle, the progress bar and the secondary button each appear only when their inputs allow
 * it, so the stack grows upward from the bottom as elements are added. The main action button is
 * always shown.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.theme.accentBlue
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite

/**
 * The home hero: artwork fading into the background, with [eyebrow], title, subtitle, an optional
 * progress bar (0..1), the main action and, when both [secondaryLabel] and [onSecondary] are
 * given, a secondary outlined button.
 */
@Composable
fun HeroCard(
    posterUrl: String,
    eyebrow: String,
    title: String,
    subtitle: String,
    actionLabel: String,
    onAction: () -> Unit,
    progressFraction: Float? = null,
    secondaryLabel: String? = null,
    secondaryIcon: ImageVector? = null,
    onSecondary: (() -> Unit)? = null,
) {
    // padding comes before height, so the 250 dp height and the 18 dp rounded clip apply to the
    // card itself, inside its outer margin.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .height(250.dp)
            .clip(RoundedCornerShape(18.dp)),
    ) {
        // The artwork fills the whole card and is drawn first, so everything else sits on top of
        // it.
        RemoteImage(posterUrl, title, Modifier.fillMaxSize(), icon = Icons.Default.Movie)
        // The gradient goes from nearly clear at the top to solid deepBackground at the bottom.
        // This keeps the text readable and blends the card's lower edge into the page.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color(0x22080B14), Color(0x99080B14), deepBackground))
            )
        )
        // The text block is anchored to the bottom-left corner, so optional elements push the
        // content upward.
        Column(Modifier.align(Alignment.BottomStart).padding(16.dp)) {
            // The eyebrow is uppercased here, so callers can pass ordinary text.
            Text(eyebrow.uppercase(), color = accentCyan, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // The title gets up to two lines before the ellipsis. The subtitle below it gets only
            // one.
            Text(
                title,
                color = textWhite,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle, including one made only of spaces, draws nothing.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // With null, the bar and the spacer above it are both left out. A value of 0 shows the
            // empty track.
            if (progressFraction != null) {
                Spacer(Modifier.height(8.dp))
                // The track takes 60 percent of the available width and is 4 dp tall, with rounded
                // ends.
                Box(Modifier.fillMaxWidth(0.6f).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color(0x66FFFFFF))) {
                    // The fraction is clamped to 0..1 of the track. For example, 0.5 fills half
                    // the track, which is 30 percent of the width available to the track.
                    Box(Modifier.fillMaxWidth(progressFraction.coerceIn(0f, 1f)).fillMaxHeight().background(accentCyan))
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The main action button is always shown.
                Button(
                    onClick = onAction,
                    shape = RoundedCornerShape(22.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue, contentColor = textWhite),
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
                ) {
                    // No description is given, because the label beside it already names the
                    // action.
                    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(actionLabel, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                }
                // Both values are required. A label without a callback, or a callback without a
                // label, shows no secondary button.
                if (secondaryLabel != null && onSecondary != null) {
                    Spacer(Modifier.width(10.dp))
                    OutlinedButton(
                        onClick = onSecondary,
                        shape = RoundedCornerShape(22.dp),
                        border = BorderStroke(1.dp, Color(0x99FFFFFF)),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    ) {
                        // Builds the content from the optional icon and the label, then invokes it
                        // with this button's RowScope as the receiver.
                        HeroCardSecondaryContent(secondaryIcon, secondaryLabel).content(this)
                    }
                }
            }
        }
    }
}
