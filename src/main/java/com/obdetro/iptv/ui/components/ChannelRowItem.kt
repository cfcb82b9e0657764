/*
 * Draws one row of the live channel list. The row has two separate tap targets: the body, which
 * calls onClick, and the heart button, which calls onToggleFavorite. The favourite state and the
 * playing state both come from the caller. isPlaying only changes colours and weights: the row
 * background, the number and the name. The live badge is drawn on every row.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.accentMagenta
import com.obdetro.iptv.ui.theme.liveRed
import com.obdetro.iptv.ui.theme.surfaceElevated
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite

/**
 * A channel list row: number, logo, name with the live badge, and a favourite toggle. The channel
 * that [isPlaying] is highlighted.
 */
@Composable
fun ChannelRowItem(
    channel: Channel,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    isPlaying: Boolean = false,
) {
    // The elevated background marks the playing row, and other rows stay transparent. clickable
    // comes before padding so the padded edges also respond to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (isPlaying) surfaceElevated else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 36 dp column keeps the logos and names aligned from row to row, whether the
        // channel number has one digit or three.
        Text(
            channel.number.toString(),
            modifier = Modifier.width(36.dp),
            color = if (isPlaying) accentCyan else textMuted,
            fontSize = 12.sp,
            maxLines = 1,
        )
        // No description is given, because the channel name is read from the text next to the
        // logo. The logo is asked to fit inside a 64 by 44 dp box so that wide logos are not
        // cropped.
        RemoteImage(
            channel.logoUrl,
            null,
            Modifier.size(width = 64.dp, height = 44.dp).clip(RoundedCornerShape(8.dp)),
            icon = Icons.Default.Tv,
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take the width between the logo and the favourite
        // button, so the button stays at the row's end.
        Column(Modifier.weight(1f)) {
            // Long names are cut to a single line with an ellipsis, which keeps every row the same
            // height.
            Text(
                channel.name,
                color = if (isPlaying) accentCyan else textWhite,
                fontSize = 15.sp,
                fontWeight = if (isPlaying) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // The badge is drawn with no condition. clip comes before background so the red fill
            // has rounded corners.
            Text(
                stringResource(R.string.live_badge),
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(liveRed)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        // This is a separate tap target inside the row, so toggling a favourite does not also fire
        // the row's onClick.
        IconButton(onClick = onToggleFavorite) {
            // Icon, description and tint all follow isFavorite. The description names the action a
            // tap will perform: remove when the channel is already a favourite, add when it is
            // not.
            Icon(
                if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                stringResource(if (isFavorite) R.string.cd_remove_favorite else R.string.cd_add_favorite),
                tint = if (isFavorite) accentMagenta else textSecondary,
            )
        }
    }
}
