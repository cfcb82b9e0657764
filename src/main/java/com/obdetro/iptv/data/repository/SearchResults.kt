/*
 * Unified search hits, one list per catalog section, each empty by default.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.Series

data class SearchResults(
    val channels: List<Channel> = emptyList(),
    val movies: List<Movie> = emptyList(),
    val series: List<Series> = emptyList()
) {
    /**
     * True only when all three lists are empty.
     */
    val isEmpty get() = channels.isEmpty() && movies.isEmpty() && series.isEmpty()
}
