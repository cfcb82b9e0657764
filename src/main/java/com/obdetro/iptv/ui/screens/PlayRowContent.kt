/*
 * Draws one lazy-list row for a series detail screen: a white, rounded play button, shown only
 * when a resume target exists, followed by a favorite toggle. The constructor captures the resume
 * target, play callback, series, user data store and favorite flag, and invoke draws the row with
 * them. Tapping play turns the target episode into a playable for this series and passes it to
 * onPlay. Tapping the heart toggles the series favorite key in the store, while the icon reads the
 * captured isFavorite flag rather than the store.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.ui.components.episodeCode
import com.obdetro.iptv.ui.theme.accentMagenta

/** Play-resume + favorite row. */
internal class PlayRowContent(
    private val resume: ResumeTarget?,
    private val onPlay: (PlayableMedia) -> Unit,
    private val series: Series,
    private val userData: UserDataStore,
    private val isFavorite: Boolean,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a resume target, the button and its spacer are skipped, leaving the favorite
            // button alone at the start of the row.
            if (resume != null) {
                val code = episodeCode(resume.episode.seasonNumber, resume.episode.number)
                // weight(1f) gives the button all the width left after the 46 dp favorite button
                // and the 10 dp spacer.
                Button(
                    onClick = { onPlay(resume.episode.toPlayable(series)) },
                    modifier = Modifier
                        .weight(1f)
                        .height(46.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                    ),
                ) {
                    // The label names the kind (start, continue or next) with the episode code.
                    ResumeButtonContent(resume, code)
                }
                Spacer(Modifier.width(10.dp))
            }
            OutlinedIconButton(
                onClick = { userData.toggleFavorite(series.favoriteKey) },
                modifier = Modifier.size(46.dp),
            ) {
                // Icon, description and tint all follow one flag: a filled magenta heart with a
                // remove label when favorite, otherwise a white outline with an add label.
                Icon(
                    imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = stringResource(if (isFavorite) R.string.cd_remove_favorite else R.string.cd_add_favorite),
                    tint = if (isFavorite) accentMagenta else Color.White,
                )
            }
        }
    }
}
