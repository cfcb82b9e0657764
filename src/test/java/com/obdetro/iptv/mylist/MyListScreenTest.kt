/*
 * Drives My List in MainActivity with a Compose test rule, logged in as demo to the panel at
 * standIn.url. The test writes progress and favourites through IPTVRepository.userData, waits for
 * the catalog, and then checks what the screen lists. It also checks how the remove buttons, cards
 * and back navigation act. The steps depend on each other: every count in a heading, such as
 * "(2)", reflects the removals done before it.
 */
package com.obdetro.iptv.mylist

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.model.ContentKeys
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.IPTVRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** My List on the stand-in's catalog: continue watching (one card a series) and favourites. */
@RunWith(AndroidJUnit4::class)
class MyListScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves a string resource with its format arguments, so the assertions follow the app's own
     * wording.
     */
    private fun s(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    /**
     * Polls for up to 15 s until at least one node shows exactly this text.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @After
    fun tearDown() = IPTVRepository.logout()

    @Test
    fun continueWatchingAndFavouritesPlayOpenAndRemove() {
        assertTrue(runBlocking { IPTVRepository.login(standIn.url, "demo", "demo", true) }.isSuccess)
        val data = IPTVRepository.userData
        // Builds an episode of series 301 paused at 30_000 of 600_000 ms; the episode number is
        // the id's last digit, so "3012" is episode 2.
        fun episode(id: String, title: String, at: Long) = WatchProgress(
            ContentKeys.episode(id), MediaType.EPISODE, id, title, "", "", "mp4", 30_000, 600_000, at, false,
            seriesId = "301", seriesTitle = "Costa Norte", seasonNumber = 1, episodeNumber = id.last().digitToInt(),
        )
        // Timestamps 2_000 and 3_000 make Marea Alta the newer episode, and the movie at 1_000 the
        // oldest entry of the three.
        data.saveProgress(episode("3011", "La Llegada", 2_000))
        data.saveProgress(episode("3012", "Marea Alta", 3_000))
        data.saveProgress(WatchProgress(ContentKeys.movie("503"), MediaType.MOVIE, "503", "Ríos de Hielo (2022)",
            "", "", "mp4", 60_000, 600_000, 1_000, false))
        listOf(ContentKeys.channel("101"), ContentKeys.movie("502"), ContentKeys.series("302")).forEach(data::toggleFavorite)

        // Waits for the series list to arrive and catalog loading to end, so the cards can resolve
        // their titles.
        compose.waitUntil(15_000) { IPTVRepository.series.value.isNotEmpty() && !IPTVRepository.catalogState.value.isLoading }
        waitFor(s(R.string.nav_my_list))
        compose.onNodeWithText(s(R.string.nav_my_list)).performClick()
        val continueTwo = s(R.string.continue_watching) + " (2)"
        // Two cards for three entries: both episodes of Costa Norte share one card, which shows
        // the newer one.
        waitFor(continueTwo)
        compose.onNodeWithText("Marea Alta").assertExists()
        assertTrue(gone("La Llegada"))
        compose.onAllNodesWithContentDescription(s(R.string.cd_remove_continue))[1].performClick() // the movie, oldest
        waitFor(s(R.string.continue_watching) + " (1)")
        assertTrue(gone("Ríos de Hielo (2022)"))

        // Three favourites were saved above: channel 101, movie 502 and series 302.
        compose.onNodeWithText(s(R.string.cat_favorites) + " (3)").performClick()
        waitFor("Noticias 24")
        compose.onAllNodesWithContentDescription(s(R.string.cd_remove_favorite))[0].performClick() // the channel
        waitFor(s(R.string.cat_favorites) + " (2)")
        // After the channel is removed, the screen and the store agree.
        assertTrue(gone("Noticias 24") && ContentKeys.channel("101") !in data.favorites.value)
        compose.onNodeWithText("La Boda de Mi Primo").assertExists()
        compose.onNodeWithText("Oficina 404").performClick() // a series opens its detail
        // The favourites heading vanishing shows the screen has changed, before the detail's title
        // is awaited.
        compose.waitUntil(10_000) { gone(s(R.string.cat_favorites) + " (2)") }
        waitFor("Oficina 404")

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor(s(R.string.continue_watching) + " (1)")
        compose.onNodeWithText("Marea Alta").performClick() // plays from where it stopped
        // The resume notice shows 0:30, the 30_000 ms stored for the episode.
        waitFor(s(R.string.player_resumed_from, "0:30"))

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor(s(R.string.continue_watching) + " (1)")
        compose.onNodeWithContentDescription(s(R.string.cd_remove_continue)).performClick()
        waitFor(s(R.string.empty_continue))
        compose.onNodeWithText(s(R.string.cat_favorites) + " (2)").performClick()
        // Index 0 each time, since the list shifts up after each removal.
        repeat(2) { compose.onAllNodesWithContentDescription(s(R.string.cd_remove_favorite))[0].performClick() }
        waitFor(s(R.string.empty_favorites))
    }

    companion object {
        /**
         * JvmStatic exposes the rule as a static field, as ClassRule needs, so one StandIn serves
         * every test in the class.
         */
        @get:ClassRule @JvmStatic
        val standIn = StandIn.PerClass()
    }
}
