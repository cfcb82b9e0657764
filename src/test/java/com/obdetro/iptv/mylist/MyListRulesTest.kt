/*
 * Checks My List's rules on UserDataStore and continueWatchingOf, using one fixed set of
 * WatchProgress entries. The p helper uses each key as both id and title and gives every entry a
 * duration of 600_000 ms and its own timestamp, so order and filtering can be predicted. The store
 * tests switch scope before saving. A second UserDataStore opened on the same scope then shows
 * what was written to disk.
 */
package com.obdetro.iptv.mylist

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.local.continueWatchingOf
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.WatchProgress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The rules My List rests on: continueWatchingOf, removeFromContinueWatching, favourites per scope. */
@RunWith(AndroidJUnit4::class)
class MyListRulesTest {
    private fun p(key: String, type: MediaType, pos: Long, at: Long, finished: Boolean = false,
                  series: String? = null, upNext: Boolean = false) =
        WatchProgress(key, type, key, key, "", "", "mp4", pos, 600_000, at, finished, seriesId = series, upNext = upNext)

    private val entries = listOf(
        p("m1", MediaType.MOVIE, 20_000, 10),
        p("m2-short", MediaType.MOVIE, 9_999, 90),           // barely opened
        p("m3-done", MediaType.MOVIE, 600_000, 95, true),     // finished
        p("a1", MediaType.EPISODE, 50_000, 20, series = "A"),
        p("a2", MediaType.EPISODE, 0, 40, series = "A", upNext = true), // newest of A
        p("a3-done", MediaType.EPISODE, 600_000, 99, true, series = "A"),
        p("b1", MediaType.EPISODE, 30_000, 60, series = "B"),
        p("b2-opened", MediaType.EPISODE, 1_000, 80, series = "B"),     // opened and left
    )

    private fun store() = UserDataStore(ApplicationProvider.getApplicationContext())

    @Test
    fun continueWatchingOfKeepsOneCardPerSeriesNewestFirst() {
        // Worked case: m2-short (9_999 ms) and the finished m3-done drop out. Series A keeps only
        // a2, its newest unfinished entry, which counts at position 0 because upNext is set.
        // Series B keeps b1, because b2-opened at 1_000 ms is left out. Sorted by timestamp (60,
        // 40, 10), this gives b1, a2, m1.
        assertEquals(listOf("b1", "a2", "m1"), continueWatchingOf(entries).map { it.key })
        assertEquals(emptyList<WatchProgress>(), continueWatchingOf(emptyList()))
    }

    @Test
    fun removeFromContinueWatchingDropsTheSeriesUnfinishedEpisodesOrOneEntry() {
        // switchScope comes first, so the saved entries belong to acct_x.
        val data = store().apply { switchScope("acct_x"); entries.forEach(::saveProgress) }
        // Removing a2 removes every unfinished entry of series A, a1 as well as a2, but keeps the
        // finished a3-done.
        data.removeFromContinueWatching(entries.first { it.key == "a2" })
        assertEquals(setOf("m1", "m2-short", "m3-done", "a3-done", "b1", "b2-opened"), data.progress.value.keys)
        // A movie has no series, so only its own entry goes.
        data.removeFromContinueWatching(entries.first { it.key == "m1" })
        assertEquals(listOf("b1"), continueWatchingOf(data.progress.value.values).map { it.key })
        // kept on disk: a new store on the same scope reads the same entries
        assertEquals(data.progress.value, store().apply { switchScope("acct_x") }.progress.value)
    }

    @Test
    fun favouritesArePerAccountScope() {
        val data = store()
        data.switchScope("acct_a")
        data.toggleFavorite("live:1")
        data.toggleFavorite("movie:2")
        data.toggleFavorite("movie:2") // a second toggle removes
        assertEquals(setOf("live:1"), data.favorites.value)
        // acct_b starts empty: favourites saved under acct_a don't show in another scope.
        data.switchScope("acct_b")
        assertEquals(emptySet<String>(), data.favorites.value)
        data.toggleFavorite("series:3")
        data.switchScope("acct_a")
        assertEquals(setOf("live:1"), data.favorites.value)
        // A new store reading acct_b finds its own favourite, so each scope is kept on disk
        // separately.
        assertEquals(setOf("series:3"), store().apply { switchScope("acct_b") }.favorites.value)
    }
}
