/*
 * Bundles one playable item's stream and display data, and derives its progress and favorite keys.
 */
package com.obdetro.iptv.data.model

/** Handoff object used to open any supported media in the player. */
data class PlayableMedia(
    val type: MediaType,
    val itemId: String,
    val title: String,
    val subtitle: String,
    val streamUrl: String,
    val posterUrl: String = "",
    val containerExtension: String = "",
    val description: String = "",
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
) {
    val progressKey: String
        get() = ContentKeys.of(type, itemId)

    val favoriteKey: String
        get() = if (type == MediaType.EPISODE) {
            // Episodes are favorited as their series, falling back to the episode's own itemId
            // when seriesId is null; other types use the progress key.
            ContentKeys.series(seriesId ?: itemId)
        } else {
            progressKey
        }
}
