/*
 * Renders one watch-progress row of a lazy list by its index. The entry's title, poster, computed
 * subtitle and progress fraction go to MyListItemRow, with label text in the secondary theme
 * colour. The open action is built from onPlay and the entry, and the remove action from the user
 * data store and the entry. Each action is wrapped in remember and keyed on those inputs, so a new
 * callback is built only when an input changes, not on every recomposition.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.ui.components.MyListItemRow
import com.obdetro.iptv.ui.components.progressSubtitle
import com.obdetro.iptv.ui.theme.textSecondary

class ProgressItemContent(
    private val items: List<WatchProgress>,
    private val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    private val userData: UserDataStore,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val progress = items[index]
        MyListItemRow(
            title = progress.title,
            subtitle = progressSubtitle(progress),
            imageUrl = progress.posterUrl,
            progressFraction = progress.fraction,
            onOpen = remember(onPlay, progress) { PlayContinueWatchingEntry(onPlay, progress) },
            removeActionIcon = Icons.Default.Close,
            removeDescription = stringResource(R.string.cd_remove_continue),
            onRemoveClick = remember(userData, progress) { RemoveContinueWatchingEntry(userData, progress) },
            labelContentColor = textSecondary
        )
    }
}
