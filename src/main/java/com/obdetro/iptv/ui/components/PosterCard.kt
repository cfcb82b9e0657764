/*
 * Draws a tappable poster tile: an image box held at 2:3, with optional overlays on it, then up to
 * two lines of title and one line of subtitle. The overlays share one Box and are drawn in source
 * order: first the image, then the badge, the rating chip and the progress bar on top of it. Only
 * the caller's modifier or the grid cell sets the width. The image height follows from that width,
 * and the text below adds a variable amount.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.accentMagenta
import com.obdetro.iptv.ui.theme.goldStar
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textWhite
import com.obdetro.iptv.util.formatRating

/**
 * A 2:3 poster with the title and an optional subtitle under it. On the poster: [badge] at the
 * top left, the rating at the top right, and a [progress] bar (0..1) along the bottom. The width
 * comes from [modifier], or from the grid cell.
 */
@Composable
fun PosterCard(
    title: String,
    subtitle: String? = null,
    posterUrl: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    rating: Double? = null,
    badge: String? = null,
    placeholderIcon: ImageVector = Icons.Default.Movie,
    progress: Float? = null,
) {
    // One shape is used for two things: the card's clip and click ripple, and the corners of the
    // image box.
    val shape = RoundedCornerShape(10.dp)
    // Clipping before clickable keeps the ripple inside the rounded corners. The whole column,
    // title and subtitle included, is one click target.
    Column(modifier.clip(shape).clickable(onClick = onClick)) {
        // The height comes from the width: a card 120 dp wide gets an image box 180 dp tall.
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(shape)) {
            // The title doubles as the image's content description. The image keeps RemoteImage's
            // default Crop, so the poster fills the box.
            RemoteImage(posterUrl, title, Modifier.fillMaxSize(), icon = placeholderIcon)
            if (badge != null) {
                Text(
                    badge,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(accentMagenta)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = textWhite,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            // Providers send 0 for "no rating", so only a positive rating is shown.
            if (rating != null && rating > 0) {
                // The chip is pinned to TopEnd and the badge to TopStart. Both use the same outer
                // padding, rounded background and inner padding, so they line up across the top
                // edge.
                Text(
                    "★ ${formatRating(rating)}",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xB3080B14))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = goldStar,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            // A null progress draws no track at all; 0 draws an empty track.
            if (progress != null) {
                // The track lies over the bottom 4 dp of the image, inside the clipped box.
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(Color(0x66FFFFFF)),
                ) {
                    // The fraction is clamped to 0..1. For example, 0.5 fills half the poster's
                    // width.
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(accentCyan))
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // Titles wrap to one or two lines and the subtitle is optional, so cards in one grid row
        // can end at different heights.
        Text(
            title,
            color = textWhite,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // isNullOrBlank covers both null and blank text, so either one leaves only the title.
        if (!subtitle.isNullOrBlank()) {
            Text(subtitle, color = textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
