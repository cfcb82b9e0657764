package com.obdetro.iptv.ui.screens

// Default item key/content type for lazy lists: always null.
private object NullKeyLookup : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so items never get distinct values.
     */
    override fun invoke(item: Any?): Nothing? = null
}
