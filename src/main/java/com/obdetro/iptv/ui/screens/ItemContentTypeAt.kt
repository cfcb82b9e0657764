/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.obdetro.iptv.ui.screens

internal class ItemContentTypeAt(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
