/*
 * Maps a list index to its item's key through the key function.
 */
package com.obdetro.iptv.ui.screens

internal class ItemKeyAt(val key: (Any?) -> Any, val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
