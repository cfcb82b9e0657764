/*
 * Holds one series episode with its season, playback details and a progress-tracking key.
 */
package com.obdetro.iptv.data.model

data class Episode(
    val id: String,
    val seasonNumber: Int,
    val number: Int,
    val title: String,
    val plot: String,
    val imageUrl: String,
    val durationSecs: Int,
    val containerExtension: String,
    val streamUrl: String,
) {
    /**
     * Rebuilt from id on every read; being a body property, it is left out of equals and copy.
     */
    val progressKey: String get() = ContentKeys.episode(id)
}
