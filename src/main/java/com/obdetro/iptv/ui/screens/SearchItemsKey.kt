/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.obdetro.iptv.ui.screens

private class SearchItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
