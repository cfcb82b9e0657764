/*
 * Holds list-level series metadata; episodes come separately, with seasons.
 */
package com.obdetro.iptv.data.model

/** Series list metadata, without per-episode details. */
data class Series(
    val id: String,
    val title: String,
    val year: String?,
    val rating: Double?,
    val posterUrl: String,
    val backdropUrl: String,
    val plot: String,
    val genre: String,
    val categoryIds: List<String>,
    val lastModified: Long,
    val searchKey: String
) {
    /**
     * Built like an episode's favoriteKey, so both match when seriesId equals id.
     */
    val favoriteKey: String
        get() = ContentKeys.series(id)
}
