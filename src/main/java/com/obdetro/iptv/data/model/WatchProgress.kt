/*
 * Holds a resumable playback position for one item, with progress fraction and remaining time
 * derived from position and duration; the series and episode fields stay null unless set.
 */
package com.obdetro.iptv.data.model

/**
 * Progresso de reprodução de um item (posição retomável).
 */
data class WatchProgress(
    val key: String,
    val type: MediaType,
    val itemId: String,
    val title: String,
    val subtitle: String,
    val posterUrl: String,
    val containerExtension: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val finished: Boolean,
    /** Preenchido para episódios: série e ordem. */
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val upNext: Boolean = false,
) {
    /**
     * Clamped to 0..1, and 0 when the duration is unknown: 30000 of 120000 ms gives 0.25.
     */
    val fraction: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    /**
     * Never negative, so a position past the duration gives 0.
     */
    val remainingMs: Long get() = (durationMs - positionMs).coerceAtLeast(0)
}
