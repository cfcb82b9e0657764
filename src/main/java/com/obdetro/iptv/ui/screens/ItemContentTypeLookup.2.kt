package com.obdetro.iptv.ui.screens

// Maps an item index to the content type of the item at that index.
public class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; callers pass indices below
     * items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
