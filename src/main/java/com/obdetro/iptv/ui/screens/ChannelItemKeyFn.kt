package com.obdetro.iptv.ui.screens

// Maps an item index to the key of the item at that index.
class ChannelItemKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; key receives the raw item.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
