package com.obdetro.iptv.ui.screens

// Maps an item index to the content type of the item at that index.
class EpisodeItemContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; contentType receives the raw item.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
