package com.obdetro.iptv.ui.screens

/**
 * Index must lie within items, or List.get throws IndexOutOfBoundsException.
 */
// Maps an item index to the content type of the item at that index.
class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
