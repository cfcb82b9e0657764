/*
 * Maps an index in an untyped item list to that item's content type.
 */
package com.obdetro.iptv.ui.screens

private class UntypedItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
