/*
 * Resolves an index to the content type the function assigns that item.
 */
package com.obdetro.iptv.ui.screens

internal class ChannelRowTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
