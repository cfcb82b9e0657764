package com.obdetro.iptv.ui.screens

/**
 * Index must lie within items, or List.get throws IndexOutOfBoundsException.
 */
// Maps an item index to the key of the item at that index.
class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
