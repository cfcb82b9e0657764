/*
 * Jumps the series grid to its first item, offset zero.
 */
package com.obdetro.iptv

import androidx.compose.foundation.lazy.grid.LazyGridState

suspend fun scrollSeriesGridToTop(seriesGridState: LazyGridState) {
    seriesGridState.scrollToItem(index = 0, scrollOffset = 0)
}
