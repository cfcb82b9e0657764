package com.obdetro.iptv.browse

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.repository.IPTVRepository
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The browsing jobs as a user meets them: Home, a tab's category bar, demo mode, retry. */
@RunWith(AndroidJUnit4::class)
class BrowseTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Strings are resolved through the activity, so they match the language the screen is shown
     * in.
     */
    private fun str(id: Int) = compose.activity.getString(id)
    /**
     * The check polls the semantics tree until at least one node carries the text, or fails after
     * 15 s.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
    private fun gone(text: String) = compose.onNodeWithText(text).assertDoesNotExist()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * The helper goes back through the dispatcher and then waits for idle, so the next assertion
     * sees the popped screen.
     */
    private fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    /** Scrolls the screen's vertical list (not a row inside it) until [matcher]'s node shows (rows load in parallel). */
    private fun scrollTo(matcher: SemanticsMatcher) = compose.waitUntil(15_000) { runCatching { compose.onNode(
        hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    ).performScrollToNode(matcher) }.isSuccess }

    /**
     * IPTVRepository keeps its state between tests, so each test logs out afterwards.
     */
    @After
    fun logout() = IPTVRepository.logout()

    @Test
    fun homeShowsRowsAndOpensTabs() {
        // The test logs in through the repository instead of typing into the login screen, and
        // Home's texts are then awaited.
        runBlocking { IPTVRepository.login(standIn.url, "demo", "demo", true) }
        waitFor(str(R.string.live_categories))
        waitFor(str(R.string.add_to_my_list))
        // The loading bar above the rows goes when the last row loads: a click must not straddle that move.
        compose.waitUntil(15_000) { !IPTVRepository.catalogState.value.isLoading }
        // Hero: the newest movie, added to My List from its second button; Play pushes the player.
        click(str(R.string.add_to_my_list))
        // After the click, the same button shows the in-my-list label.
        compose.onNodeWithText(str(R.string.in_my_list)).assertExists()
        click(str(R.string.action_play))
        // The rewind control's presence is how the test knows the player is open.
        compose.onNodeWithContentDescription(str(R.string.player_rewind)).assertExists()
        back()
        // A live category pill opens Live TV filtered to it; back returns to Home.
        scrollTo(hasText(str(R.string.live_channels)))
        // "Deportes" is the live category pill; its channel list must include Deportes Uno and
        // exclude the news channel.
        compose.onNodeWithText("Deportes").performClick()
        compose.onNodeWithText("Deportes Uno").assertExists()
        // The live list is filtered to the pill's category, so the news channel is absent.
        gone("Noticias 24")
        back()
        scrollTo(hasText(str(R.string.recently_updated_series)))
        // NEW marks series updated within the week (2 days ago), not those of 9 days ago.
        compose.onNode(hasText("Costa Norte") and hasText(str(R.string.badge_new))).assertExists()
        compose.onNode(hasText("Oficina 404") and hasText(str(R.string.badge_new))).assertDoesNotExist()
        // The test takes the last "See all" on Home; the next line checks that it opened the
        // series section.
        compose.onAllNodesWithText(str(R.string.action_see_all)).onLast().performClick()
        compose.onNodeWithContentDescription(str(R.string.series_categories)).assertExists()
        back()
        // Search and Settings are opened from their icons, and each is closed with back.
        compose.onNodeWithContentDescription(str(R.string.cd_search)).performClick()
        compose.onAllNodesWithText(str(R.string.search_hint)).onFirst().assertExists()
        back()
        compose.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()
        compose.onNodeWithText(str(R.string.settings_title)).assertExists()
        back()
        // The first back leaves Settings; the second, on Home, finishes the activity.
        back()
        assertTrue(compose.activity.isFinishing)
    }

    // A short screen, so that the three news channels do not all fit and the scroll shows.
    @Test @Config(qualifiers = "w320dp-h320dp")
    fun liveTvCategoryFiltersAndScrollsToTop() {
        runBlocking { IPTVRepository.login(standIn.url, "tsuser", "ts-pass", true) }
        waitFor(str(R.string.nav_live_tv))
        click(str(R.string.nav_live_tv))
        waitFor("Noticias 24")
        // Counts come with the categories in the bar's picker.
        compose.onNodeWithContentDescription(str(R.string.categories_button)).performClick()
        // Typing "noti" narrows the picker. The next line expects the Noticias entry to carry its
        // count of 3 in the same node.
        compose.onNode(hasSetTextAction()).performTextInput("noti")
        compose.onNode(hasText("Noticias") and hasText("3")).assertExists()
        click(str(R.string.action_cancel))
        // The list is scrolled down first, so that choosing Noticias must bring its first channel
        // back into view.
        scrollTo(hasText("Música Hits"))
        click("Noticias")
        compose.onNodeWithText("Noticias 24").assertIsDisplayed()
        gone("Deportes Uno")
        // The Other filter shows channels outside the known categories; Música Hits is one and the
        // news channel is not.
        compose.onNodeWithText(str(R.string.cat_other)).performScrollTo().performClick()
        compose.onNodeWithText("Música Hits").assertExists()
        gone("Noticias 24")
        // The channel is marked favorite here, so the Favorites filter can then show it with the
        // remove icon.
        compose.onNodeWithContentDescription(str(R.string.cd_add_favorite)).performClick()
        compose.onNodeWithText(str(R.string.cat_favorites)).performScrollTo().performClick()
        compose.onNodeWithContentDescription(str(R.string.cd_remove_favorite)).assertExists()
        // Opening a channel leads to a screen with a back button.
        click("Música Hits")
        compose.onNodeWithContentDescription(str(R.string.cd_back)).assertExists()
    }

    @Test
    fun demoTabEntersDemoCatalog() {
        // Demo mode needs no login, so the test starts from the login screen's tabs.
        waitFor(str(R.string.login_connect))
        click(str(R.string.login_tab_demo))
        click(str(R.string.login_enter_demo))
        waitFor("Tears of Steel")
        scrollTo(hasText("Demo Live Test"))
        // The demo catalog also answers the short EPG for its demo channel.
        assertTrue(runBlocking { IPTVRepository.getShortEpg("demo_ch_1") }.isNotEmpty())
        click(str(R.string.nav_series))
        click("Open Movies Collection")
        compose.onNodeWithText("Elephants Dream").assertExists()
    }

    @Test
    fun failedLoadShowsErrorAndRetries() {
        // FakePanel serves one item per section, so each section's success or failure shows on
        // screen.
        FakePanel(
            mapOf(
                "" to FakePanel.ACCOUNT,
                "get_live_streams" to """[{"stream_id":7,"name":"Beta"}]""",
                "get_vod_streams" to """[{"stream_id":70,"name":"Film"}]""",
                "get_series" to """[{"series_id":700,"name":"Show"}]""",
            )
        ).use { panel ->
            panel.gate = CountDownLatch(1)
            // All three catalog actions answer 500 at first.
            panel.failing = setOf("get_live_streams", "get_vod_streams", "get_series")
            runBlocking { IPTVRepository.login(panel.url, "u", "p", true) }
            // The gate holds the catalog requests, so the loading text can be seen before they are
            // released.
            waitFor(str(R.string.loading_catalog))
            panel.gate.countDown()
            // With every section failed, the screen shows the full catalog error.
            waitFor(str(R.string.error_catalog))
            // After Retry only series fails, so a partial error appears while the movie "Film"
            // shows.
            panel.failing = setOf("get_series")
            click(str(R.string.action_retry))
            waitFor(str(R.string.error_catalog_partial))
            compose.onNodeWithText("Film").assertExists()
            click(str(R.string.nav_series))
            // The Series tab still shows the full error, because its own section failed.
            compose.onNodeWithText(str(R.string.error_catalog)).assertExists()
            panel.failing = emptySet()
            click(str(R.string.action_retry))
            // With no failures left, Retry brings in the series "Show".
            waitFor("Show")
        }
    }

    companion object {
        @get:ClassRule @JvmStatic
        val standIn = StandIn.PerClass()
    }
}
