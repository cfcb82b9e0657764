package com.obdetro.iptv.ui.screens

/** Default lazy-list item lambda that yields null for every item. */
object NullItemFunction : (Any?) -> Nothing? {
    /**
     * Always null; the Nothing? type fits any nullable result slot.
     */
    override fun invoke(value: Any?): Nothing? = null
}
