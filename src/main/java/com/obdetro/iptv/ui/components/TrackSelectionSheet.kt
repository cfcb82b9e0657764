/*
 * Shows a bottom sheet where the user picks an audio track and a subtitle track, or no subtitles,
 * for a Media3 Player. The sheet copies the player's current tracks into Compose state, and a
 * listener keeps that copy current while the sheet is shown. Each new Tracks value rebuilds the
 * audio and text option lists through optionsFor, and describe turns each option into a row label.
 * Tapping a row writes new trackSelectionParameters through selectAudio or selectSubtitle. The
 * player then reports changed tracks to the listener, and only that report moves the selected
 * radio button.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textWhite
import java.util.Locale

/** One selectable track: its group and index there, plus the format fields shown in its label. */
private data class TrackOption(
    val group: Tracks.Group,
    val trackIndex: Int,
    val language: String?,
    val label: String?,
    val channelCount: Int,
    val forced: Boolean,
    val selected: Boolean,
)

/** Collects the supported tracks of the given type from every matching group. */
private fun optionsFor(tracks: Tracks, type: Int): List<TrackOption> =
    tracks.groups
        .filter { it.type == type }
        .flatMap { group ->
            (0 until group.length)
                .filter { group.isTrackSupported(it) }
                .map { index ->
                    val format = group.getTrackFormat(index)
                    // The forced flag is read from the selectionFlags bitmask, and selected
                    // reflects what the player is playing now, not a choice made in this sheet.
                    TrackOption(
                        group,
                        index,
                        format.language,
                        format.label,
                        format.channelCount,
                        (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
                        group.isTrackSelected(index),
                    )
                }
        }

/** Human-readable label: language (or label, or [fallback]), extra label, channel layout, forced flag. */
private fun describe(option: TrackOption, locale: Locale, fallback: String, forcedLabel: String): String {
    // A blank or "und" language is treated as having no language. The tag is then rendered as a
    // language name in the UI locale and title-cased, so "de" in an English locale becomes
    // "German".
    val languageName = option.language
        ?.takeIf { it.isNotBlank() && it != "und" }
        ?.let { Locale.forLanguageTag(it).getDisplayLanguage(locale) }
        ?.takeIf { it.isNotBlank() }
        ?.replaceFirstChar { it.titlecase(locale) }

    val parts = mutableListOf<String>()
    // The first part is always present: the language name, else a non-blank label, else the
    // numbered fallback.
    parts += languageName ?: option.label?.takeIf { it.isNotBlank() } ?: fallback
    // The label is added as a second part only when a language name came first and the label
    // differs from it. This keeps a label that already served as the first part from appearing
    // twice.
    val extraLabel = option.label?.takeIf { it.isNotBlank() && it != languageName }
    if (extraLabel != null && languageName != null) {
        parts += extraLabel
    }
    // Only these four channel counts get a layout word. Any other count, including an unset value,
    // adds nothing.
    when (option.channelCount) {
        1 -> parts += "Mono"
        2 -> parts += "Stereo"
        6 -> parts += "5.1"
        8 -> parts += "7.1"
    }
    if (option.forced) {
        parts += forcedLabel
    }
    // For example, language "de", label "Director", 6 channels and not forced gives "German ·
    // Director · 5.1".
    return parts.joinToString(" \u00b7 ")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackSelectionSheet(
    player: Player,
    onDismiss: () -> Unit,
) {
    // Tracks are held in Compose state so the sheet re-composes when the player reports new tracks.
    val tracksState = remember { mutableStateOf(player.currentTracks) }
    // The effect is keyed on the player, so a different player detaches the old listener and
    // attaches a new one. onDispose removes the listener when the sheet leaves composition.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                tracksState.value = tracks
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }

    val configuration = LocalConfiguration.current
    // The first configured locale decides the language in which track languages are named.
    val locale = configuration.locales[0]
    val tracks = tracksState.value
    // The lists are rebuilt only when a new Tracks object arrives, not on every recomposition.
    val audioOptions = remember(tracks) { optionsFor(tracks, C.TRACK_TYPE_AUDIO) }
    val textOptions = remember(tracks) { optionsFor(tracks, C.TRACK_TYPE_TEXT) }
    // "Off" shows as selected whenever no text track is selected, whether or not the text type is
    // actually disabled.
    val subtitlesDisabled = textOptions.none { it.selected }

    // This string is resolved once here because describe is a plain function and cannot read
    // resources itself.
    val forcedLabel = stringResource(R.string.tracks_forced)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = surfaceCard,
    ) {
        // The list is capped at 560dp tall, so long track lists scroll inside the sheet.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 560.dp),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item {
                Text(
                    text = stringResource(R.string.player_tracks),
                    modifier = Modifier.padding(top = 0.dp, bottom = 12.dp),
                    color = textWhite,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // --- Audio ---
            item(content = ComposableSingletonsTrackSelectionSheet.audioHeader)
            if (audioOptions.isEmpty()) {
                item(content = ComposableSingletonsTrackSelectionSheet.noTracksText)
            } else {
                // Each row key combines the group's id with the track index, so a row keeps its
                // identity when the tracks are refreshed.
                items(audioOptions, key = { "a_${it.group.mediaTrackGroup.id}_${it.trackIndex}" }) { option ->
                    val rank = audioOptions.indexOf(option) + 1
                    // The fallback number is the option's 1-based position in the list, so the
                    // third audio option falls back to track number 3.
                    val label = describe(option, locale, stringResource(R.string.track_number, rank), forcedLabel)
                    TrackRow(label = label, selected = option.selected) {
                        selectAudio(player, option)
                    }
                }
            }

            item(content = ComposableSingletonsTrackSelectionSheet.subtitlesHeader)

            // --- Subtitles ---
            item {
                // Passing null tells selectSubtitle to disable the text track type altogether.
                TrackRow(label = stringResource(R.string.tracks_off), selected = subtitlesDisabled) {
                    selectSubtitle(player, null)
                }
            }
            items(textOptions, key = { "t_${it.group.mediaTrackGroup.id}_${it.trackIndex}" }) { option ->
                val rank = textOptions.indexOf(option) + 1
                val label = describe(option, locale, stringResource(R.string.track_number, rank), forcedLabel)
                TrackRow(label = label, selected = option.selected) {
                    selectSubtitle(player, option)
                }
            }
        }
    }
}

/**
 * A bold 16sp section heading with vertical padding.
 */
@Composable
internal fun TrackSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 8.dp),
        color = textWhite,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun TrackRow(label: String, selected: Boolean, onSelect: () -> Unit) {
    // The whole row and its radio button both call onSelect, so a tap anywhere on the row selects
    // the track.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onSelect)
            .padding(vertical = 2.dp),
    ) {
        RadioButton(
            selected = selected,
            onClick = onSelect,
            colors = RadioButtonDefaults.colors(
                selectedColor = accentCyan,
                unselectedColor = textMuted,
            ),
        )
        Text(
            text = label,
            color = if (selected) accentCyan else textWhite,
            fontSize = 14.sp,
        )
    }
}

/** Applies a track override for the given audio option on the player. */
private fun selectAudio(player: Player, option: TrackOption) {
    // setOverrideForType replaces any existing override for the audio type with this one track.
    // All other parameters are kept from the current value.
    val params = player.trackSelectionParameters
        .buildUpon()
        .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.trackIndex))
        .build()
    player.trackSelectionParameters = params
}

/** Disable subtitles when [option] is null, otherwise enable and override with that track. */
private fun selectSubtitle(player: Player, option: TrackOption?) {
    // Text overrides are cleared first, so turning subtitles off leaves no stale override, and a
    // new pick replaces the old one.
    val builder = player.trackSelectionParameters
        .buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
    // The disabled flag has to be reset when a track is chosen. Without that, an override set
    // after "Off" would stay inactive.
    val params = if (option == null) {
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
    } else {
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.trackIndex))
            .build()
    }
    player.trackSelectionParameters = params
}
