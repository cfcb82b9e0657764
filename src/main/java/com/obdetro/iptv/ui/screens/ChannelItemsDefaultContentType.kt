package com.obdetro.iptv.ui.screens

// Default content type for channel items: none.
object ChannelItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so any item can reuse another's slot.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
