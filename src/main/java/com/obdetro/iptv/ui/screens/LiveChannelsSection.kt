/*
 * Draws the home screen's titled horizontal row of channel cards, whose header link switches to
 * the live TV tab. Cards come from homeChannels, but a tapped card hands onPlay its channel
 * together with the current list read from channelsState.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.ui.components.ChannelCard
import com.obdetro.iptv.ui.components.SectionHeader
import com.obdetro.iptv.ui.navigation.Screen

/** Home "Live Channels" horizontal section. */
@Composable
private fun LazyItemScope.LiveChannelsSection(
    homeChannels: List<Channel>, channelsState: State<List<Channel>>,
    onPlay: (PlayableMedia, List<Channel>) -> Unit,
    onNavigateTab: (Screen) -> Unit,
) {
    // Reading the State by delegation means recomposition picks up changes to the list passed to
    // onPlay.
    val channels by channelsState
    Column {
        SectionHeader(stringResource(R.string.live_channels), stringResource(R.string.action_see_all), { onNavigateTab(Screen.LiveTv) })
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cards are keyed by channel id, so LazyRow throws if two channels share an id.
            items(homeChannels, key = { it.id }) { ch -> ChannelCard(ch) { onPlay(ch.toPlayable(), channels) } }
        }
    }
}
