package com.obdetro.iptv.ui.screens

/** Maps a list index to the content type of the item at that index. */
class SearchScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Unlike the key, the content type may be null.
        return contentType(items[index])
    }
}
