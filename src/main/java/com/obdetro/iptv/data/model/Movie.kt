/*
 * Holds one movie catalogue entry with metadata, category ids, a playback URL and a stored search
 * key.
 */
package com.obdetro.iptv.data.model

data class Movie(
    val id: String,
    val title: String,
    val year: String?,
    val rating: Double?,
    val posterUrl: String,
    val plot: String,
    val genre: String,
    val categoryIds: List<String>,
    val containerExtension: String,
    val streamUrl: String,
    val addedAt: Long,
    val searchKey: String,
) {
    /**
     * Built from id by ContentKeys.movie on each read; left out of equals and copy.
     */
    val favoriteKey: String get() = ContentKeys.movie(id)
}
