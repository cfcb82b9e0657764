package com.obdetro.iptv.ui.screens

private object NullContentType : (Any?) -> Nothing? {
        override fun invoke(index: Any?): Nothing? = null
    }
