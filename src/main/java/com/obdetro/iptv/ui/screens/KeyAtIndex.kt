package com.obdetro.iptv.ui.screens

/** Key for the row at [index], obtained by applying [key] to the item at that position. */
private class KeyAtIndex(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * index must lie in 0 until items.size, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
