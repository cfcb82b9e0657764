/*
 * Draws one episode of a series as a tappable card. On the left is a still with an optional
 * progress bar and a play mark for the current episode. Next to it are the episode code, the title
 * and the length, and a check appears at the end for watched episodes. All state comes from the
 * caller. isPlaying changes the background, the outline, the title colour and the overlay, while
 * progress and watched each control their own element.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.surfaceElevated
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textWhite

/**
 * An episode row: still with an optional [progress] bar (0..1), code, title and length, and a
 * check when [watched]. The current episode ([isPlaying]) is outlined and marked with a play icon.
 */
@Composable
fun EpisodeRow(
    episode: Episode,
    isPlaying: Boolean,
    progress: Float?,
    watched: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(12.dp)
    // The border is always drawn, but it is transparent unless the episode is playing, so playing
    // and idle rows have the same size.
    Row(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isPlaying) surfaceElevated else surfaceCard)
            .border(1.dp, if (isPlaying) accentCyan else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The still has a fixed 120 by 68 dp size, and the play mark and progress bar are layered
        // inside this box.
        Box(Modifier.size(width = 120.dp, height = 68.dp).clip(RoundedCornerShape(8.dp))) {
            // No description is given, because the code and title next to the still identify the
            // episode.
            RemoteImage(episode.imageUrl, null, Modifier.fillMaxSize(), icon = Icons.Default.Movie)
            if (isPlaying) {
                // A play icon on a translucent dark circle, centred over the still, marks the
                // current episode.
                Icon(
                    Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(30.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color(0x99080B14)),
                    tint = accentCyan,
                )
            }
            // With null, no bar is drawn at all. A progress of 0 still shows the empty track.
            if (progress != null) {
                // The track is a 3 dp translucent white strip along the bottom edge of the still.
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color(0x66FFFFFF)),
                ) {
                    // The fill is clamped to 0..1, so out-of-range values cannot overflow the
                    // track. For example, 0.25 fills 30 dp of the 120 dp track, and 1.4 fills all
                    // of it.
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(accentCyan))
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The code line is built by episodeCode from the season and episode numbers.
            Text(
                episodeCode(episode.seasonNumber, episode.number),
                color = accentCyan,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
            // The title turns cyan for the playing episode and allows two lines before the
            // ellipsis.
            Text(
                episode.title,
                color = if (isPlaying) accentCyan else textWhite,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A duration of zero or less hides the length line completely.
            if (episode.durationSecs > 0) {
                // Integer division gives whole minutes, and the result is raised to at least 1. So
                // 2700 s shows 45, and a 45 s episode shows 1 instead of 0.
                Text(
                    stringResource(R.string.duration_minutes, (episode.durationSecs / 60).coerceAtLeast(1)),
                    color = textMuted,
                    fontSize = 11.sp,
                )
            }
        }
        // The spacer sits inside the condition, so rows that are not watched get no gap at the
        // end.
        if (watched) {
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Default.CheckCircle,
                stringResource(R.string.cd_watched),
                tint = accentCyan,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
