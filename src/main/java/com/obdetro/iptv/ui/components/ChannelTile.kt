/*
 * Draws a channel as a framed logo with its name underneath. ChannelTile takes its width from the
 * caller's modifier and derives the logo's height from that width. ChannelCard is the same tile at
 * a fixed width for the home row.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.textWhite

/** A channel's logo in a framed 4:3 box with its name under it; the width comes from [modifier]. */
@Composable
fun ChannelTile(channel: Channel, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(12.dp)
    // The caller's modifier is applied first, so its width sets the tile's size. clip comes before
    // clickable so the ripple stays inside the rounded corners.
    Column(modifier.clip(shape).clickable(onClick = onClick)) {
        // The 4:3 aspect ratio derives the height from the width: a 112 dp tile gets a logo box 84
        // dp tall. The 1 dp padding inside the border keeps the logo from covering the frame.
        RemoteImage(
            channel.logoUrl,
            channel.name,
            Modifier
                .fillMaxWidth()
                .aspectRatio(4f / 3f)
                .clip(shape)
                .border(1.dp, borderStroke, shape)
                .padding(1.dp),
            icon = Icons.Default.Tv,
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(6.dp))
        // The name is centred under the logo on one line, and longer names end with an ellipsis.
        Text(
            channel.name,
            modifier = Modifier.fillMaxWidth(),
            color = textWhite,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The home row's channel card: a [ChannelTile] of fixed width. */
@Composable
fun ChannelCard(channel: Channel, onClick: () -> Unit) {
    // At 112 dp wide, the logo box comes out 112 by 84 dp, with the name line below it.
    ChannelTile(channel, onClick, Modifier.width(112.dp))
}
