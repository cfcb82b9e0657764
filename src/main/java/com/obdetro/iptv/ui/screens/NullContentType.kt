package com.obdetro.iptv.ui.screens

/** Default content type: null for every item. */
object NullContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every item shares the same null type.
     */
    override fun invoke(item: Any?): Any? = null
}
