/*
 * Drives the series detail screen through MainActivity in Compose UI tests. Each test reaches a
 * detail page from the series tab, either logged in to a StandIn with demo/demo or in demo mode.
 * It then checks what loading, favourites, playback, a failed request and stored watch progress
 * change on that page. Helpers resolve string resources against the running activity and poll the
 * semantics tree for up to 15 seconds, because content loads asynchronously. tearDown logs out
 * after every test so the repository singleton starts the next one without a session.
 */
package com.obdetro.iptv.series

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.IPTVRepository
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SeriesDetailTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = IPTVRepository.logout()

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun code(season: Int, episode: Int) = str(R.string.episode_code, season, episode)
    /**
     * True once at least one node carries exactly this text; fetching nodes instead of asserting
     * lets it serve as a wait condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = compose.waitUntil(15_000) { shown(text) }
    private fun waitCd(cd: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(cd).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Requires a click action as well as the text, so only the clickable node is targeted; onNode
     * fails if more than one node matches.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    private fun openFromSeriesTab(title: String) {
        waitText(str(R.string.nav_series))
        click(str(R.string.nav_series))
        waitText(title)
        click(title)
    }

    @Test
    fun opensSeriesPlaysEpisodesTogglesFavouriteAndGoesBack() = StandIn().use { s ->
        runBlocking { IPTVRepository.login(s.url, "demo", "demo", true) }
        waitText(str(R.string.nav_series))
        click(str(R.string.nav_series))
        waitText("Costa Norte")
        // With the clock paused, the click and one frame run before loading completes, so the
        // loading text can be caught; autoAdvance is restored before waiting on the loaded
        // content.
        compose.mainClock.autoAdvance = false
        click("Costa Norte")
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText(str(R.string.loading_episodes)).assertExists()
        compose.mainClock.autoAdvance = true
        waitText("Temporada 1 (3)")
        // The header joins year, rating and the plural seasons string for 2; the season labels
        // carry their episode counts, 3 and 2.
        listOf("2022 • ★ 7.8 • ${str(R.string.seasons_many, 2)}", "Drama", "Temporada 2 (2)", "La Llegada",
            "Una familia de pescadores se enfrenta al cierre del puerto.").forEach { compose.onNodeWithText(it).assertExists() }

        compose.onNode(hasContentDescription(str(R.string.cd_add_favorite))).performClick()
        waitCd(str(R.string.cd_remove_favorite))
        // Favourites are a set of prefixed keys; adding then removing brings the set back to
        // empty.
        assertEquals(setOf("series:301"), IPTVRepository.userData.favorites.value)
        compose.onNode(hasContentDescription(str(R.string.cd_remove_favorite))).performClick()
        waitCd(str(R.string.cd_add_favorite))
        assertEquals(emptySet<String>(), IPTVRepository.userData.favorites.value)

        click(str(R.string.play_episode, code(1, 1)))
        waitText("${code(1, 1)} · La Llegada")
        // Back from the player lands on the detail page again, which is why season 2's label is
        // awaited.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Temporada 2 (2)")
        click("Temporada 2 (2)")
        waitText("Invierno")
        click("Invierno")
        waitText("${code(2, 1)} · Invierno")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Temporada 2 (2)")
        // The top bar's back button leaves the detail page for the series list, where the other
        // title shows and the season labels are gone.
        compose.onNode(hasContentDescription(str(R.string.cd_back))).performClick()
        waitText("Oficina 404")
        compose.onNodeWithText("Temporada 2 (2)").assertDoesNotExist()
    }

    @Test
    fun failedLoadShowsErrorAndRetryReloads() {
        val s = StandIn()
        runBlocking { IPTVRepository.login(s.url, "demo", "demo", true) }
        waitText(str(R.string.nav_series))
        click(str(R.string.nav_series))
        waitText("Oficina 404")
        // Closing before the click makes the details request fail, so the network error text
        // shows.
        s.close()
        click("Oficina 404")
        waitText(str(R.string.error_network))
        // A new server process takes over the freed port, so the session's stored URL reaches a
        // server again; its output is discarded.
        val again = ProcessBuilder("python3", "stubs/xtream_server.py", "--port", "${s.port}")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // Polls until a TCP connect to the port succeeds, so retry is not pressed before the
            // process is listening.
            compose.waitUntil(10_000) { runCatching { Socket("127.0.0.1", s.port).close() }.isSuccess }
            click(str(R.string.action_retry))
            waitText("Temporada 2 (3)")
        } finally {
            // The process is destroyed even when a wait times out, so it does not keep holding the
            // port.
            again.destroy()
        }
    }

    @Test
    fun resumeButtonFollowsWatchProgressOnDemoSeries() {
        // Demo mode needs no network; the resume button's label below follows only the progress
        // entries this test saves.
        IPTVRepository.startDemo()
        openFromSeriesTab("Open Movies Collection")
        waitText(str(R.string.play_episode, code(1, 1)))
        val store = IPTVRepository.userData
        // Each entry is keyed episode:<id>; at orders the entries, and finished and upNext decide
        // between next-episode and continue wording.
        fun save(id: String, at: Long, finished: Boolean = false, upNext: Boolean = false) = store.saveProgress(
            WatchProgress("episode:$id", MediaType.EPISODE, id, "", "", "", "m3u8", 60_000, 600_000, at, finished, upNext = upNext)
        )
        // An upNext entry for S1E2 makes the button offer it as the next episode rather than as
        // continue.
        save("demo_ep_102", 1, upNext = true)
        waitText(str(R.string.next_episode, code(1, 2)))
        save("demo_ep_102", 2)
        waitText(str(R.string.continue_episode, code(1, 2)))
        save("demo_ep_101", 1, finished = true) // older than 102: the latest entry still decides
        // No text is expected to change here, so the test settles with waitForIdle and then
        // asserts that the label still names S1E2.
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.continue_episode, code(1, 2))).assertExists()
        // Finishing S1E2 at the newest time moves the target across the season boundary to S2E1.
        save("demo_ep_102", 3, finished = true)
        waitText(str(R.string.next_episode, code(2, 1)))
        waitText("Tears of Steel") // the resume target's season is the one shown
        // Switching back to season 1 shows the watched marker for its finished episodes.
        click("Season 1 (2)")
        waitCd(str(R.string.cd_watched))
        save("demo_ep_201", 4, finished = true) // the last episode finished: start over
        waitText(str(R.string.play_episode, code(1, 1)))
    }
}
