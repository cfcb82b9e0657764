package com.obdetro.iptv.ui.screens

/** Chave do item no índice dado, calculada pela função `key` sobre o elemento. */
class EpisodeKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
