package com.obdetro.iptv.ui.screens

// Default content type for list items: none.
object ItemContentTypeDefault : (Any?) -> Any? {
        /**
         * Returns null for every item, so all items share one content type.
         */
        override operator fun invoke(item: Any?): Any? = null
    }
