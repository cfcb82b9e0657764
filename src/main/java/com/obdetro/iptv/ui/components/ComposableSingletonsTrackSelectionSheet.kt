/*
 * Keeps three fixed composable lambdas for the track selection sheet's list: an audio header, a
 * muted empty-state message and a subtitles header. Each is typed as a LazyItemScope extension, so
 * it can serve as a lazy list item's content; the subtitles header adds 12 dp of space above its
 * title to set it apart from the rows before it.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.textMuted

/**
 * Both headers pass a localized string to TrackSectionTitle, while the empty-state text is drawn
 * at 13 sp with 8 dp vertical padding. As object fields, these lambdas are created once and
 * shared.
 */
internal object ComposableSingletonsTrackSelectionSheet {
    // Audio section header
    internal val audioHeader: @Composable LazyItemScope.() -> Unit = {
        TrackSectionTitle(stringResource(R.string.tracks_audio))
    }

    // Placeholder shown when there are no audio tracks
    internal val noTracksText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.tracks_none),
            modifier = Modifier.padding(vertical = 8.dp),
            color = textMuted,
            fontSize = 13.sp
        )
    }

    // Subtitles section header, spaced from the audio section
    internal val subtitlesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
        TrackSectionTitle(stringResource(R.string.tracks_subtitles))
    }
}
