package com.obdetro.iptv.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.WatchProgress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Per-scope user state: favorites and watch progress.
 *
 * Both are keyed by [scope]: switching scope swaps favorites and progress
 * together.
 *
 * Progress is stored per [WatchProgress.key]; [removeFromContinueWatching]
 * drops entries so they no longer show up in "Continue Watching".
 */
class UserDataStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val progressListType = object : TypeToken<List<WatchProgress>>() {}.type

    /**
     * Volatile so the key helpers see the scope set by switchScope on any thread.
     */
    @Volatile
    private var scope = "guest"

    private val _favorites = MutableStateFlow<Set<String>>(emptySet())
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    private val _progress = MutableStateFlow<Map<String, WatchProgress>>(emptyMap())
    val progress: StateFlow<Map<String, WatchProgress>> = _progress.asStateFlow()

    @Synchronized
    fun switchScope(newScope: String) {
        scope = newScope
        // Copied because the set SharedPreferences returns must not be modified; a missing key
        // yields no favorites.
        _favorites.value = prefs.getStringSet(favoritesKey(), null)?.toSet() ?: emptySet()
        _progress.value = readProgress()
    }

    @Synchronized
    fun toggleFavorite(key: String) {
        // A fresh set, not an in-place edit, so the StateFlow sees a new value and emits.
        val set = _favorites.value.toMutableSet()
        // add returns false when the key is already present, so a second toggle removes it.
        if (!set.add(key)) set.remove(key)
        _favorites.value = set
        prefs.edit().putStringSet(favoritesKey(), set).apply()
    }

    @Synchronized
    fun saveProgress(entry: WatchProgress) {
        val map = _progress.value.toMutableMap()
        map[entry.key] = entry
        commitProgress(map)
    }

    /**
     * Remove a title from "Continue Watching" by clearing its progress. Entries
     * with a series id drop every unfinished episode of the series (one row per
     * series); other entries drop just their own entry.
     */
    @Synchronized
    fun removeFromContinueWatching(entry: WatchProgress) {
        val map = _progress.value.toMutableMap()
        if (entry.seriesId != null) {
            // Finished episodes of the series stay, so only unfinished rows leave Continue
            // Watching.
            map.entries.removeAll { it.value.seriesId == entry.seriesId && !it.value.finished }
        } else {
            map.remove(entry.key)
        }
        commitProgress(map)
    }

    private fun commitProgress(map: Map<String, WatchProgress>) {
        // Keep state bounded to the most recently updated entries.
        val trimmed = if (map.size > MAX_PROGRESS_ENTRIES) {
            // Oldest entries by updatedAt are dropped, e.g. 401 entries keep the newest 400.
            map.values.sortedByDescending { it.updatedAt }
                .take(MAX_PROGRESS_ENTRIES)
                .associateBy { it.key }
        } else {
            map
        }
        _progress.value = trimmed
        prefs.edit().putString(progressKey(), gson.toJson(trimmed.values.toList())).apply()
    }

    /**
     * Unreadable or corrupt JSON gives an empty map instead of an exception; the next commit
     * overwrites it.
     */
    private fun readProgress(): Map<String, WatchProgress> = try {
        val list: List<WatchProgress> = prefs.getString(progressKey(), null)
            ?.let { gson.fromJson(it, progressListType) } ?: emptyList()
        // Entries with a blank key are skipped so they can't collide under one map key.
        list.filter { it.key.isNotBlank() }.associateBy { it.key }
    } catch (e: Exception) {
        emptyMap()
    }

    /**
     * Keys follow the scope, e.g. scope "guest" reads "favorites_guest" and "progress_guest".
     */
    private fun favoritesKey() = "favorites_$scope"
    private fun progressKey() = "progress_$scope"

    companion object {
        private const val PREFS_NAME = "rnx_user_data"
        private const val MAX_PROGRESS_ENTRIES = 400

        /** Minimum played position before a title counts as resumable. */
        const val MIN_RESUME_MS = 10_000L
    }
}

/**
 * Derive the home "Continue Watching" rows from raw watch progress.
 *
 * - Movies: any unfinished title that was actually played past
 *   [UserDataStore.MIN_RESUME_MS].
 * - Episodes: series are collapsed to **one** card each (the most recently
 *   touched episode); the card only appears when an episode is flagged
 *   `upNext` or is genuinely mid-episode, so merely *opening* an episode and
 *   leaving doesn't create a card.
 */
fun continueWatchingOf(entries: Collection<WatchProgress>): List<WatchProgress> {
    val movies = entries.filter {
        it.type == MediaType.MOVIE && !it.finished && it.positionMs >= UserDataStore.MIN_RESUME_MS
    }
    val collapsedEpisodes = entries
        .filter {
            it.type == MediaType.EPISODE && !it.finished &&
                (it.upNext || it.positionMs >= UserDataStore.MIN_RESUME_MS)
        }
        .groupBy { it.seriesId ?: it.key }
        .values.map { group -> group.maxBy { it.updatedAt } }
    // Movies and series cards are merged into one list, newest first.
    return (movies + collapsedEpisodes).sortedByDescending { it.updatedAt }
}
