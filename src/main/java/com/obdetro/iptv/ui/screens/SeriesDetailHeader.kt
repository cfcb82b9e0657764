/*
 * Builds the top header of a series detail list: a 270 dp backdrop image with a vertical gradient
 * over it that fades into deepBackground. The poster, title, a metadata line and the genre are
 * stacked at its bottom-left. Series supplies the images, title, year, rating and genre, while
 * SeriesDetails supplies only the season count. The LazyItemScope receiver means it is emitted as
 * an item inside a lazy list.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.ui.components.RemoteImage
import com.obdetro.iptv.ui.components.pluralSeasons
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.util.formatRating
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.SeriesDetailHeader(
    series: Series,
    details: SeriesDetails,
) {
    Box(Modifier.fillMaxWidth().height(270.dp), contentAlignment = Alignment.TopStart) {
        // When backdropUrl is blank, the poster URL is reused for the backdrop, so a series
        // without a backdrop still fills the header area.
        RemoteImage(series.backdropUrl.ifBlank { series.posterUrl }, icon = Icons.Default.Tv, modifier = Modifier.fillMaxSize())
        // This box is declared after the image, so it draws on top of it. The gradient darkens
        // toward the bottom, which keeps the white and cyan text readable and blends the header
        // into the page background.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color(0x66080B14), Color(0xAA080B14), deepBackground))
            )
        )
        Row(Modifier.align(Alignment.BottomStart).padding(16.dp), verticalAlignment = Alignment.Bottom) {
            RemoteImage(
                series.posterUrl,
                series.title,
                Modifier.size(width = 92.dp, height = 132.dp).clip(RoundedCornerShape(10.dp)),
                icon = Icons.Default.Tv
            )
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.Top) {
                Text(series.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, maxLines = 3, overflow = TextOverflow.Ellipsis)
                // Each part is null when its data is missing: year when null, rating when absent,
                // and season count when seasons is empty. filterNotNull drops the nulls. For
                // example, year "2019", a rating and 3 seasons give three parts joined by bullets.
                // If all are missing, the line below is skipped.
                val meta = listOf(
                    series.year,
                    series.rating?.let { "★ ${formatRating(it)}" },
                    details.seasons.takeIf { it.isNotEmpty() }?.let { pluralSeasons(it.size) }
                ).filterNotNull()
                if (meta.isNotEmpty()) Text(meta.joinToString(" • "), color = accentCyan, fontSize = 12.sp)
                // A blank genre hides the line entirely instead of leaving an empty row.
                if (series.genre.isNotBlank()) Text(series.genre, color = textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
