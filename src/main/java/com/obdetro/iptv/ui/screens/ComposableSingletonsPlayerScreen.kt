/*
 * Holds fixed composable lambdas for the player screen: four white icons, the button-row labels
 * and one list header. Each field is created once when the object loads, so every caller shares
 * the same lambda instance. All visible text comes from string resources, so it follows the app
 * language.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite

internal object ComposableSingletonsPlayerScreen {
    /**
     * The episodes icon's description comes from player_episodes, so screen readers get localized
     * text.
     */
    @JvmField
    var episodesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
            contentDescription = stringResource(R.string.player_episodes),
            tint = Color.White,
        )
    }

    /**
     * Shares player_channels with channelsHeader, so editing that string changes both.
     */
    @JvmField
    var channelsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = stringResource(R.string.player_channels),
            tint = Color.White,
        )
    }

    /**
     * The tracks icon uses the closed-caption glyph, tinted white like the other icons.
     */
    @JvmField
    var tracksIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ClosedCaption,
            contentDescription = stringResource(R.string.player_tracks),
            tint = Color.White,
        )
    }

    /**
     * The aspect-ratio icon follows the same white-tint pattern.
     */
    @JvmField
    var aspectRatioIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AspectRatio,
            contentDescription = stringResource(R.string.player_aspect_ratio),
            tint = Color.White,
        )
    }

    /**
     * The RowScope receiver limits this to row-shaped slots such as button content; the text is
     * small, 12 sp cyan.
     */
    @JvmField
    var startOverLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_start_over),
            color = accentCyan,
            fontSize = 12.sp,
        )
    }

    /**
     * Sets no color, so the text takes the surrounding content colour.
     */
    @JvmField
    var playNowLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.player_play_now))
    }

    /**
     * Drawn in textSecondary, so it looks quieter than the other labels.
     */
    @JvmField
    var cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_cancel),
            color = textSecondary,
        )
    }

    /**
     * Retry uses the default text style.
     */
    @JvmField
    var retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_retry))
    }

    /**
     * Forced to white, independent of the surrounding content colour.
     */
    @JvmField
    var nextChannelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_next_channel),
            color = Color.White,
        )
    }

    /**
     * The LazyItemScope receiver makes this a lazy list item: bold 14 sp text with 16 dp
     * horizontal and 4 dp vertical padding.
     */
    @JvmField
    var channelsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_channels),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = textWhite,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
