package com.obdetro.iptv.data.model

/** A live TV channel as surfaced to the UI layer. */
data class Channel(
    /** Provider stream id. */
    val id: String,
    /** Display number. */
    val number: Int,
    val name: String,
    val logoUrl: String,
    /** Category (group) ids this channel belongs to. */
    val categoryIds: List<String>,
    val streamUrl: String,
    /** Normalized name used for search. */
    val searchKey: String
) {
    /**
     * Matches ContentKeys.of(MediaType.LIVE, id), e.g. id "42" gives "live:42".
     */
    val favoriteKey: String get() = ContentKeys.channel(id)
}
