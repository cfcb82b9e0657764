/*
 * Checks how get_series_info replies from player_api.php become seasons and episodes, and how next
 * and previous lookup walks the result. An in-process HttpServer on a free loopback port answers
 * the login call with an active account. It answers get_series_info with one of three JSON bodies
 * picked by series_id, so parsing runs through the repository's real request path. tearDown logs
 * out and stops the server after each test.
 */
package com.obdetro.iptv.series

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.data.repository.IPTVRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** parseSeriesInfo through getSeriesDetails, against a panel answering get_series_info with each shape. */
@RunWith(AndroidJUnit4::class)
class SeriesInfoParsingTest {
    /**
     * Keys double as series_id values: dict maps season keys to episode lists, flat is one list
     * with a season field, and nested wraps episode lists in an outer list.
     */
    private val answers = mapOf(
        // Episodes by season key; season 3 is listed without entries.
        "dict" to """{"seasons":[{"season_number":1,"name":"Primera"},{"season_number":3,"name":"Vacia"}],
            "info":{"name":"Show","plot":"P"},
            "episodes":{"2":[{"id":"21","episode_num":"2","title":"Show S02E02 - Two","info":{"duration":"01:02:03"}},
                             {"id":"22","episode_num":1,"title":"One","container_extension":"mkv",
                              "info":{"duration_secs":"90","duration":"00:00:10"}}],
                        "1":[{"id":"11","episode_num":1,"title":"Pilot"}]}}""",
        "flat" to """{"episodes":[{"id":"b1","season":"1","episode_num":"1"},{"id":"b2","season":2,"episode_num":1},
            {"id":"b3","season":1,"episode_num":2}]}""",
        "nested" to """{"episodes":[[{"id":"c1","season":1,"episode_num":1}],[{"id":"c2","season":2,"episode_num":1},{"id":"c3","season":2}]]}""",
    )
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/player_api.php") { x ->
            val q = x.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val body = when (q["action"]) {
                // A request without action is the login call; it is answered as an active account
                // so login's getOrThrow passes.
                null -> """{"user_info":{"auth":1,"status":"Active","allowed_output_formats":["m3u8"]}}"""
                "get_series_info" -> answers.getValue(q.getValue("series_id"))
                else -> "[]"
            }.toByteArray()
            // The length header comes from the byte count of the encoded body, not from the
            // character count.
            x.sendResponseHeaders(200, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun tearDown() {
        IPTVRepository.logout()
        server.stop(0)
    }

    private fun details(id: String): SeriesDetails = runBlocking { IPTVRepository.getSeriesDetails(id).getOrThrow() }

    /**
     * Pairs each season number with id:number strings, so order and numbering are compared in a
     * single assertEquals.
     */
    private fun SeriesDetails.layout() = seasons.map { s -> s.number to s.episodes.map { "${it.id}:${it.number}" } }

    @Test
    fun parsesTheThreeEpisodeShapesWithFallbacks() {
        val url = "http://127.0.0.1:${server.address.port}/"
        runBlocking { IPTVRepository.login(url, "u", "p", true).getOrThrow() }

        val dict = details("dict")
        assertEquals("Show", dict.series.title)
        assertEquals("P", dict.series.plot)
        // Seasons come from the episodes, so the empty season 3 is left out; its name is only a label.
        assertEquals(listOf(1 to listOf("11:1"), 2 to listOf("22:1", "21:2")), dict.layout())
        // Season 2 has no entry in seasons, so its name is empty, while season 1 keeps Primera.
        assertEquals(listOf("Primera", ""), dict.seasons.map { it.name })
        val two = dict.episodeById("21")!!
        // The Show S02E02 - prefix is stripped from the title; without container_extension the
        // extension is mp4, and the stream URL uses it.
        assertEquals("Two", two.title)
        assertEquals("mp4", two.containerExtension)
        assertEquals("${url}series/u/p/21.mp4", two.streamUrl)
        // 01:02:03 gives 3600 + 120 + 3 = 3723 seconds.
        assertEquals(3723, two.durationSecs)
        val one = dict.episodeById("22")!!
        assertEquals("mkv", one.containerExtension)
        // duration_secs of 90 wins over the duration string 00:00:10.
        assertEquals(90, one.durationSecs)

        // Season and episode_num parse whether they are strings or numbers, and episodes sort by
        // number within a season, so b3 (2) follows b1 (1).
        assertEquals(listOf(1 to listOf("b1:1", "b3:2"), 2 to listOf("b2:1")), details("flat").layout())
        // A missing episode_num falls back to the position in the flattened list.
        assertEquals(listOf(1 to listOf("c1:1"), 2 to listOf("c2:1", "c3:3")), details("nested").layout())
    }

    @Test
    fun nextAndPreviousEpisodeCrossSeasons() {
        // Builds episodes by position; only id, season and number matter for navigation.
        fun ep(id: String, season: Int, n: Int) = Episode(id, season, n, id, "", "", 0, "mp4", "")
        val show = Series("s", "S", null, null, "", "", "", "", emptyList(), 0L, "s")
        val d = SeriesDetails(show, listOf(Season(1, "", listOf(ep("a", 1, 1), ep("b", 1, 2))), Season(2, "", listOf(ep("c", 2, 1)))))
        // From the last episode of season 1 the next one is the first of season 2, and previous
        // goes back; both ends and an unknown id give null.
        assertEquals("c", d.nextEpisode("b")?.id)
        assertEquals("b", d.previousEpisode("c")?.id)
        assertNull(d.nextEpisode("c"))
        assertNull(d.previousEpisode("a"))
        assertNull(d.nextEpisode("x"))
    }
}
