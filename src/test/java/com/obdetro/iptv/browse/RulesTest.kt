/*
 * Checks the browsing rules below the UI. filterByCategory's special ids, the seven-day window of
 * isRecentlyAdded, and a catalog load from a FakePanel are each checked. That load must merge
 * repeated stream ids, sort channels, movies and series, and count items per category. Each test
 * logs out afterwards, because IPTVRepository keeps its state between tests.
 */
package com.obdetro.iptv.browse

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.data.model.Category
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.repository.LoadStatus
import com.obdetro.iptv.data.repository.filterByCategory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules browsing rests on: category filters, the catalog's categories, merging and order. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    @After
    fun logout() = IPTVRepository.logout()

    @Test
    fun filterByCategorySentinels() {
        // Items are (key, category ids); "5" is no known category.
        val items = listOf("a" to listOf("1"), "b" to listOf("2", "5"), "c" to listOf("5"), "d" to emptyList())
        // Only "1" and "2" are known, which is what "__other__" is measured against.
        val known = listOf(Category("1", "One"), Category("2", "Two"))
        // The helper filters with favorites {"c"}, reads each item's ids from the pair's second
        // value and its key from the first, and returns the kept keys.
        fun ids(category: String) =
            items.filterByCategory(category, known, setOf("c"), { it.second }, { it.first }).map { it.first }
        // "__all__" keeps every item in its original order.
        assertEquals(listOf("a", "b", "c", "d"), ids("__all__"))
        // "__favorites__" keeps only items whose key is in the favorites set.
        assertEquals(listOf("c"), ids("__favorites__"))
        // "__other__" keeps items with no known category: c has only "5" and d has none, while b
        // is dropped because it lists the known "2".
        assertEquals(listOf("c", "d"), ids("__other__"))
        // A plain id matches any item that lists it, even an id outside the known categories.
        assertEquals(listOf("b", "c"), ids("5"))
    }

    @Test
    fun isRecentlyAddedWithinSevenDays() {
        // Timestamps are in seconds, so each day is 86,400.
        val now = System.currentTimeMillis() / 1000
        // Six days ago is inside the window, eight days ago is outside, and a future time and 0
        // are both rejected.
        assertTrue(IPTVRepository.isRecentlyAdded(now - 6 * 86_400))
        assertFalse(IPTVRepository.isRecentlyAdded(now - 8 * 86_400))
        assertFalse(IPTVRepository.isRecentlyAdded(now + 86_400))
        assertFalse(IPTVRepository.isRecentlyAdded(0))
    }

    @Test
    fun catalogMergesRepeatedIdsSortsAndCountsCategories() {
        FakePanel(
            mapOf(
                "" to FakePanel.ACCOUNT,
                "get_live_categories" to """[{"category_id":"1","category_name":"News"},
                    {"category_id":"2","category_name":"Empty"},{"category_id":"3","category_name":"Sport"}]""",
                // Stream 7 comes twice, once per category; "9" is no server category.
                "get_live_streams" to """[{"stream_id":7,"num":2,"name":"Beta","category_id":"1"},
                    {"stream_id":8,"num":2,"name":"Alpha","category_id":"3"},
                    {"stream_id":9,"num":1,"name":"Zulu","category_id":"9"},
                    {"stream_id":7,"num":5,"name":"Beta HD","category_id":"3"}]""",
                "get_vod_streams" to """[{"stream_id":1,"name":"Old","added":"1000"},
                    {"stream_id":2,"name":"Undated"},{"stream_id":3,"name":"New","added":"2000"}]""",
                "get_series" to """[{"series_id":1,"name":"Stale","last_modified":"100"},
                    {"series_id":2,"name":"Fresh","last_modified":"300"}]""",
            )
        ).use { panel ->
            assertTrue(runBlocking { IPTVRepository.login(panel.url, "u", "p", true) }.isSuccess)
            // The test polls up to 10 s until all three sections are READY, because they load in
            // the background.
            val deadline = System.currentTimeMillis() + 10_000
            while (IPTVRepository.catalogState.value.let { it.live != LoadStatus.READY || it.movies != LoadStatus.READY || it.series != LoadStatus.READY }) {
                check(System.currentTimeMillis() < deadline) { "catalog not loaded: ${IPTVRepository.catalogState.value}" }
                Thread.sleep(50)
            }
            val channels = IPTVRepository.channels.value
            // Zulu comes first with num 1. Alpha and Beta share num 2, and Alpha is expected
            // first. The merged stream 7 keeps the name "Beta" from its first entry.
            assertEquals(listOf("Zulu", "Alpha", "Beta"), channels.map { it.name })
            // Stream 7's two entries become one channel listing both category ids.
            assertEquals(listOf("1", "3"), channels.last().categoryIds)
            // News counts Beta, and Sport counts Alpha and Beta. Empty has no channels and is
            // absent. Zulu's unknown "9" puts it under "__other__".
            assertEquals(
                listOf(Category("1", "News", 1), Category("3", "Sport", 2), Category("__other__", "", 1)),
                IPTVRepository.liveCategories.value
            )
            // Movies are newest added first, and the one without an added time comes last.
            assertEquals(listOf("New", "Old", "Undated"), IPTVRepository.movies.value.map { it.title })
            // Series are ordered by last_modified, newest first.
            assertEquals(listOf("Fresh", "Stale"), IPTVRepository.series.value.map { it.title })
        }
    }
}
