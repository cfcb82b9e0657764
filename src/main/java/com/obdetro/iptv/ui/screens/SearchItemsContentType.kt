/*
 * Turns a per-item contentType function into an index-based lookup over a fixed item list.
 */
package com.obdetro.iptv.ui.screens

private class SearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
