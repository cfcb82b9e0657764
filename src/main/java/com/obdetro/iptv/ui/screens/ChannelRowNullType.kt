/*
 * Gives every item a null content type, whatever the argument.
 */
package com.obdetro.iptv.ui.screens

internal object ChannelRowNullType : (Any?) -> Nothing? {
        override fun invoke(index: Any?): Nothing? = null
    }
