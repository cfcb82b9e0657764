/*
 * Key function that ignores its argument and always returns null.
 */
package com.obdetro.iptv.ui.screens

private object SearchItemsNoKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
