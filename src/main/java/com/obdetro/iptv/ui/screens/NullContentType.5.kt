package com.obdetro.iptv.ui.screens

/** Tipo de conteúdo padrão: sempre `null`. */
object NullContentType : (Any?) -> Any? {
    /**
     * Returning null for every element puts all items in one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
