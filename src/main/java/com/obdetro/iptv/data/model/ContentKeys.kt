package com.obdetro.iptv.data.model

/** Stable identity keys used for favorites and watch-progress storage. */
object ContentKeys {
    fun channel(id: String) = "live:$id"
    fun movie(id: String) = "movie:$id"
    fun series(id: String) = "series:$id"
    fun episode(id: String) = "episode:$id"

    /**
     * Series keys have no MediaType, so callers use series() directly.
     */
    fun of(type: MediaType, id: String): String = when (type) {
        MediaType.LIVE -> channel(id)
        MediaType.MOVIE -> movie(id)
        MediaType.EPISODE -> episode(id)
    }
}
