/*
 * Looks up the item at an index and returns its key.
 */
package com.obdetro.iptv.ui.screens

private class ChannelRowKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
