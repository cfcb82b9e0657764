/*
 * Turns a per-entry content-type function into a lookup by index over the watch-progress items;
 * null results are passed through unchanged.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.WatchProgress

class ProgressItemType(
    private val contentType: (WatchProgress) -> Any?,
    private val items: List<WatchProgress>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
