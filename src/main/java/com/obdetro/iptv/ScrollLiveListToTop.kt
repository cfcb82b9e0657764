/*
 * Jumps the live channel list to its first item, offset zero.
 */
package com.obdetro.iptv

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollLiveListToTop(liveListState: LazyListState) {
    liveListState.scrollToItem(index = 0, scrollOffset = 0)
}
