/*
 * Pairs a series with its seasons, stepping through episodes flattened in season order.
 */
package com.obdetro.iptv.data.model

/** Expanded series metadata with its seasons and episodes. */
data class SeriesDetails(val series: Series, val seasons: List<Season>) {
    val episodes: List<Episode> by lazy { seasons.flatMap(Season::episodes) }

    fun episodeById(id: String): Episode? = episodes.find { it.id == id }

    fun nextEpisode(id: String): Episode? {
        val index = episodes.indexOfFirst { it.id == id }
        // The last episode or an unknown id gives null rather than going out of bounds.
        return if (index >= 0) episodes.getOrNull(index + 1) else null
    }

    fun previousEpisode(id: String): Episode? {
        val index = episodes.indexOfFirst { it.id == id }
        // Index 0 (first episode) or -1 (not found) both give null.
        return if (index > 0) episodes[index - 1] else null
    }
}
