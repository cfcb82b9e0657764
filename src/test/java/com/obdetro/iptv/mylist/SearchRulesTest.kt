/*
 * Checks search text normalization on plain strings, then IPTVRepository.search on the demo
 * catalog loaded by startDemo. The titles helper returns channel, movie and series names as three
 * lists, so one assertion covers all three groups.
 */
package com.obdetro.iptv.mylist

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.util.normalizedForSearch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules Search rests on: normalizedForSearch, and IPTVRepository.search's matching, ranking and limit. */
@RunWith(AndroidJUnit4::class)
class SearchRulesTest {
    @After
    fun tearDown() = IPTVRepository.logout()

    @Test
    fun normalizedForSearchDropsAccentsCaseAndPunctuation() {
        // Accents, case and punctuation go, while the digits stay.
        assertEquals("cancion ano 2024", "Canción: ¡Año 2024!".normalizedForSearch())
        // The hyphen turns into a space, and runs of spaces collapse to one and are trimmed at
        // both ends.
        assertEquals("cronicas del desierto", "  CRÓNICAS   del-Desierto ".normalizedForSearch())
        assertEquals("", " ¿? ".normalizedForSearch())
    }

    @Test
    fun everyWordMustMatchPrefixMatchesFirstWithinTheLimit() = runBlocking {
        IPTVRepository.startDemo()
        suspend fun titles(q: String, limit: Int = 80) = IPTVRepository.search(q, limit).let { r ->
            listOf(r.channels.map { it.name }, r.movies.map { it.title }, r.series.map { it.title })
        }
        // the demo list holds "Demo Live Test" before "Live Clock", "Tears of Steel" before "Elephants Dream"
        assertEquals(listOf("Live Clock", "Demo Live Test"), titles("live")[0])
        // With limit 1, the title that starts with the word wins over the one listed earlier.
        assertEquals(listOf("Live Clock"), titles("live", 1)[0])
        // Tears of Steel comes first in the demo list, but Elephants Dream starts with "e".
        assertEquals(listOf("Elephants Dream"), titles("e", 1)[1])
        // Word order, case and extra spaces don't matter, but every word must match, so Live
        // Clock, which has no "test", is left out.
        assertEquals(listOf(listOf("Demo Live Test"), emptyList(), emptyList()), titles("test  LIVE"))
        // The accent in the query is normalized away, and channels and series are matched alike.
        assertEquals(listOf(listOf("Open Movies 24/7"), emptyList(), listOf("Open Movies Collection")), titles("opén"))
        // A query that normalizes to nothing, or one with any unmatched word, gives an empty
        // result.
        assertTrue(IPTVRepository.search(" - ").isEmpty && IPTVRepository.search("live nothing").isEmpty)
    }
}
