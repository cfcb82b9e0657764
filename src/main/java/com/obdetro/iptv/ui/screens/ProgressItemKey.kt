/*
 * Turns a per-entry key function into a key lookup by index over the watch-progress items.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.WatchProgress

class ProgressItemKey(
    private val key: (WatchProgress) -> Any,
    private val items: List<WatchProgress>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any =
        key(items[index])
}
