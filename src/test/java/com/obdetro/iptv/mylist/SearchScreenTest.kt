/*
 * Drives the search screen in MainActivity after a demo login, typing queries into its only text
 * field and reading the results. It checks accent and case folding, the no-results message, the
 * see-all and category pills and the favourite star. It also checks that choosing a series opens
 * its detail while choosing a movie leaves search for the player. The steps run in order, each
 * starting from the screen the previous one left.
 */
package com.obdetro.iptv.mylist

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.repository.IPTVRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Search on the stand-in's catalog: matching, pills, see all, favourite star, play and open. */
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun s(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    /**
     * performTextReplacement replaces the whole query, so each call starts from an empty field.
     */
    private fun type(query: String) = compose.onNode(hasSetTextAction()).performTextReplacement(query)
    /**
     * The text field vanishing is taken as the sign that the search screen was left.
     */
    private fun leftSearch() = compose.waitUntil(10_000) {
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()
    }

    @After
    fun tearDown() = IPTVRepository.logout()

    @Test
    fun typingFindsFiltersStarsPlaysAndOpens() {
        assertTrue(runBlocking { IPTVRepository.login(standIn.url, "demo", "demo", true) }.isSuccess)
        compose.waitUntil(15_000) { IPTVRepository.series.value.isNotEmpty() && !IPTVRepository.catalogState.value.isLoading }
        waitFor(s(R.string.nav_my_list))
        compose.onNodeWithContentDescription(s(R.string.cd_search)).performClick()
        waitFor(s(R.string.search_hint))

        type("cronicas DESIERTO")
        waitFor("Crónicas del Desierto")
        type("RÍOS hielo")
        waitFor("Ríos de Hielo")
        // A new query replaces the earlier results rather than adding to them.
        assertTrue(gone("Crónicas del Desierto") && gone("Vecinos de Arriba"))
        // Each word matches some title, but no single title has both, so nothing is found.
        type("rios norte")
        waitFor(s(R.string.search_no_results, "rios norte"))

        type("de")
        // Results are grouped by type with counts: "de" finds three movies as well as the channel
        // Deportes Uno.
        waitFor(s(R.string.nav_movies) + " (3)")
        compose.onNodeWithText("Deportes Uno").assertExists()
        compose.onAllNodesWithText(s(R.string.action_see_all))[1].performClick() // movies
        waitFor("Vecinos de Arriba")
        // The movies-only view hides the channel group.
        assertTrue(gone("Deportes Uno"))
        compose.onNodeWithText(s(R.string.nav_live_tv) + " (1)").performClick()
        waitFor("Deportes Uno")
        compose.onNodeWithContentDescription(s(R.string.cd_add_favorite)).performClick()
        compose.onNodeWithContentDescription(s(R.string.cd_remove_favorite)).assertExists()
        // The star writes the channel's key, live:103, to the store straight away.
        assertTrue("live:103" in IPTVRepository.userData.favorites.value)
        compose.onNodeWithText(s(R.string.nav_series) + " (1)").performClick()
        compose.onNodeWithText("Crónicas del Desierto").performClick()
        leftSearch()
        waitFor("Crónicas del Desierto") // its detail

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Back returns to search, with its field shown again.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        type("frontera")
        waitFor("Ultima Frontera")
        compose.onNodeWithText("Ultima Frontera").performClick()
        leftSearch() // the player
    }

    companion object {
        @get:ClassRule @JvmStatic
        val standIn = StandIn.PerClass()
    }
}
