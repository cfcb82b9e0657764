/*
 * Turns a per-channel key function into a key lookup by index over items.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel

class ChannelItemKey(
    private val key: (Channel) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any =
        key(items[index])
}
