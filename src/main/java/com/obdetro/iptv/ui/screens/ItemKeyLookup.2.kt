package com.obdetro.iptv.ui.screens

// Maps an item index to the key of the item at that index.
public class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException; callers pass indices below
     * items.size.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
