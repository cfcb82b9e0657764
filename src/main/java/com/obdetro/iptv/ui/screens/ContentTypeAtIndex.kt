package com.obdetro.iptv.ui.screens

/** Content type for the row at [index], obtained by applying [contentType] to the item at that position. */
private class ContentTypeAtIndex(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Same index rule as keys; the lambda may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
