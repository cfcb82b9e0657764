/*
 * Maps an index in an untyped item list to that item's key.
 */
package com.obdetro.iptv.ui.screens

private class UntypedItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
