package com.obdetro.iptv.ui.screens

/** Tipo de conteúdo do item no índice dado, calculado pela função `contentType` sobre o elemento. */
class EpisodeContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items that return equal content types can reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
