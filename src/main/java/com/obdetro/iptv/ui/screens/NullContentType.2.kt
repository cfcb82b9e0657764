package com.obdetro.iptv.ui.screens

/**
 * This returns null for every item, so all items share one content type.
 */
internal object NullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
