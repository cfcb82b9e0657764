package com.obdetro.iptv.data.model

/**
 * Synthetic category ids ("All", "Favorites" and "Other") that don't come
 * from the provider.
 */
object CategoryIds {
    /**
     * The underscore wrapping marks these as app-defined rather than provider ids.
     */
    const val ALL = "__all__"
    const val FAVORITES = "__favorites__"

    /** Catch-all bucket. */
    const val OTHER = "__other__"
}
