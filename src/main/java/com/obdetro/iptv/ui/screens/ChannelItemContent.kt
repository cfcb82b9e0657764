/*
 * Renders one channel row of a lazy list by its index: it looks up the channel in items and passes
 * its name, logo and a fixed channel-type subtitle to MyListItemRow. The open action combines
 * onPlay with the channel and the favorites list. The favorite action combines the user data store
 * with the channel. Each action is wrapped in remember, so the same callback object is kept across
 * recompositions until one of its inputs changes.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.ui.components.MyListItemRow

class ChannelItemContent(
    private val items: List<Channel>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val favoriteChannels: List<Channel>,
    private val removeLabel: String,
    private val userData: UserDataStore,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws.
        val channel = items[index]
        MyListItemRow(
            title = channel.name,
            subtitle = stringResource(R.string.type_channel),
            imageUrl = channel.logoUrl,
            leadingIcon = Icons.Default.Tv,
            onOpen = remember(onPlay, channel, favoriteChannels) { PlayFavoriteChannel(onPlay, channel, favoriteChannels) },
            removeActionIcon = Icons.Default.Favorite,
            removeDescription = removeLabel,
            onRemoveClick = remember(userData, channel) { ToggleFavoriteChannel(userData, channel) }
        )
    }
}
