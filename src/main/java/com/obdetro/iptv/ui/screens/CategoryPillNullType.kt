/*
 * A content-type function that ignores its argument and returns null.
 */
package com.obdetro.iptv.ui.screens

internal object CategoryPillNullType : (Any?) -> Nothing? {
        override fun invoke(index: Any?): Nothing? = null
    }
