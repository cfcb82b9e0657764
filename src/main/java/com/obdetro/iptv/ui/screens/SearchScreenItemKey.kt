package com.obdetro.iptv.ui.screens

/** Maps a list index to the key of the item at that index. */
class SearchScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if index is outside items; the key function must return a non-null value.
        return key(items[index])
    }
}
