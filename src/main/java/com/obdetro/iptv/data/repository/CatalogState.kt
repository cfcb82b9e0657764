/*
 * Tracks the load status of the live, movie and series catalogs, each starting IDLE.
 */
package com.obdetro.iptv.data.repository

data class CatalogState(
    val live: LoadStatus = LoadStatus.IDLE,
    val movies: LoadStatus = LoadStatus.IDLE,
    val series: LoadStatus = LoadStatus.IDLE,
) {
    /**
     * True if any one of the three catalogs is still loading.
     */
    val isLoading: Boolean get() = live == LoadStatus.LOADING || movies == LoadStatus.LOADING || series == LoadStatus.LOADING
    val hasError: Boolean get() = live == LoadStatus.ERROR || movies == LoadStatus.ERROR || series == LoadStatus.ERROR
}
