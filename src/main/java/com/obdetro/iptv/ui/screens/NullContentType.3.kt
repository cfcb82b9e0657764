package com.obdetro.iptv.ui.screens

object NullContentType : (Any) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
