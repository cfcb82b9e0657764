/*
 * Turns a per-channel content-type function into a lookup by index over items; null results are
 * passed through unchanged.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel

class ChannelItemType(
    private val contentType: (Channel) -> Any?,
    private val items: List<Channel>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
