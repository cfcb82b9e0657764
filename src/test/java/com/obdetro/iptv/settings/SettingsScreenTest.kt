/*
 * Runs the Settings screen in MainActivity under Robolectric, reached from Home through the gear
 * after logging in to a class-wide StandIn or starting demo mode. Tests cover the account card,
 * language dialog, speed test, crash-report switch, catalog sync, external links and logout. Each
 * checks the UI and also the repository, session or CrashReporter state behind it. Strings are
 * resolved against the running activity, so the assertions follow the active locale.
 */
package com.obdetro.iptv.settings

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.core.os.LocaleListCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.BuildConfig
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.crash.CrashReporter
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.SpeedTester
import com.obdetro.iptv.util.AppLanguage
import com.obdetro.iptv.util.LanguageManager
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Settings screen as a user reaches it: logged in to the stand-in (or in demo mode), Home, the gear. */
@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /**
     * Substring match, so a label inside a longer text also counts.
     */
    private fun waitFor(text: String, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * getOrThrow fails the test at once if login returns a failure.
     */
    private fun login() = runBlocking { IPTVRepository.login(standIn.url, "demo", "demo", true) }.getOrThrow()

    private fun openSettings() {
        // Waits for the gear, since Home renders asynchronously after login or the demo start.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription(str(R.string.cd_settings))).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()
        // The sync row appearing marks Settings as loaded.
        waitFor(str(R.string.sync_catalog))
    }

    private fun row(text: String): SemanticsNodeInteraction {
        // Scrolls the scrollable list until the row is composed; rows further down may not be in
        // the tree before that.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return compose.onNodeWithText(text)
    }

    /**
     * Restricts matching to dialog content, since the same label can also be on the screen behind
     * it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @After
    fun tearDown() {
        IPTVRepository.logout()
        // An empty locale list returns the app to the system language, so Spanish does not carry
        // into other tests.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun accountCardShowsSessionThenDemoAccount() {
        login()
        openSettings()
        val s = IPTVRepository.session
        compose.onNodeWithText(str(R.string.account_user, "demo")).assertExists()
        // The server row shows only the host of the StandIn URL.
        compose.onNodeWithText(str(R.string.account_server, "127.0.0.1")).assertExists()
        // expTimestamp is in seconds, so it is multiplied by 1000 for Date and formatted the way
        // the card is expected to show it.
        compose.onNodeWithText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(s.expTimestamp * 1000))).assertExists()
        compose.onNodeWithText("0 / 2").assertExists()
        compose.onNodeWithText(str(R.string.account_active)).assertExists()

        compose.onNodeWithContentDescription(str(R.string.cd_back)).performClick()
        // runOnIdle switches to demo mode on the UI thread once the back navigation has settled.
        compose.runOnIdle { IPTVRepository.startDemo() }
        openSettings()
        compose.onNodeWithText(str(R.string.demo_account)).assertExists()
        compose.onNodeWithText(str(R.string.login_demo_description)).assertExists()
        // The demo card has no user row.
        compose.onAllNodesWithText(str(R.string.account_user, "demo")).assertCountEquals(0)
    }

    @Test
    fun languageDialogMarksCurrentAndSwitchesToSpanish() {
        compose.runOnIdle { IPTVRepository.startDemo() }
        openSettings()
        row(str(R.string.language_title)).performClick()
        for (label in listOf(str(R.string.language_system), "Español", "English")) inDialog(label).assertExists()
        // The selectable nodes inside the dialog are the three options in order: system, Español,
        // English.
        val radios = compose.onAllNodes(isSelectable() and hasAnyAncestor(isDialog()))
        radios.assertCountEquals(3)
        radios[0].assertIsSelected()
        inDialog("Español").performClick()
        // The choice is stored at once, before any recreation.
        assertEquals(AppLanguage.SPANISH, LanguageManager.current())
        // Android 13+ applies the stored app locale and recreates the activity; Robolectric only stores it.
        RuntimeEnvironment.setQualifiers("es")
        compose.activityRule.scenario.recreate()
        waitFor("Ajustes")
        row("Idioma").performClick()
        // Index 1 is Español.
        compose.onAllNodes(isSelectable() and hasAnyAncestor(isDialog()))[1].assertIsSelected()
    }

    @Test
    fun speedTestMeasuresAgainstStandInInDemoMode() {
        // SpeedTester is pointed at the StandIn so the measurement runs over loopback.
        SpeedTester.endpoint = standIn.url + "speedtest/"
        compose.runOnIdle { IPTVRepository.startDemo() }
        openSettings()
        row(str(R.string.speed_test_title)).performClick()
        compose.onNodeWithText(str(R.string.speed_start)).performClick()
        val hints = listOf(R.string.speed_result_4k, R.string.speed_result_fhd, R.string.speed_result_hd, R.string.speed_result_slow).map { str(it) }
        // Any of the four verdicts ends the wait, which allows up to 30 seconds for the
        // measurement.
        compose.waitUntil(30_000) { hints.any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        // Exactly two values are shown in milliseconds.
        compose.onAllNodesWithText(" ms", substring = true).assertCountEquals(2)
        // The loopback link is expected to reach the top verdict.
        compose.onNodeWithText(str(R.string.speed_result_4k)).assertExists()
    }

    @Test
    fun crashReportsSwitchOffDeletesAndOnSendsScrubbed() {
        login()
        openSettings()
        val dir = File(compose.activity.filesDir, "crash_reports")
        // Nothing is expected to listen on port 1, so the upload fails and the report stays
        // queued.
        CrashReporter.endpoint = "http://127.0.0.1:1/api/crash-report.php"
        // The error thrown inside callApi is logged as a report, and runCatching keeps the failure
        // from ending the test.
        runCatching { runBlocking { IPTVRepository.callApi<Unit> { error("queued") } } }
        compose.waitUntil(5_000) { dir.listFiles()!!.isNotEmpty() }
        // Switching the row off empties the queue and disables reporting.
        row(str(R.string.crash_reports_title)).performClick()
        compose.waitUntil(5_000) { dir.listFiles()!!.isEmpty() }
        assertFalse(CrashReporter.isEnabled())
        // While reporting is off, a failing call queues nothing.
        runCatching { runBlocking { IPTVRepository.callApi<Unit> { error("while off") } } }
        assertTrue(dir.listFiles()!!.isEmpty())

        CrashReporter.endpoint = standIn.url + "api/crash-report.php"
        row(str(R.string.crash_reports_title)).performClick()
        assertTrue(CrashReporter.isEnabled())
        // The message holds the StandIn URL with credentials in both the path and the query, and
        // the uploaded report has to show them masked.
        runCatching { runBlocking { IPTVRepository.callApi<Unit> { error("GET ${standIn.url}live/demo/demo/1.ts?username=demo&password=demo") } } }
        // The StandIn saves the reports it receives as .json files in its reports directory.
        compose.waitUntil(10_000) { standIn.reports.listFiles { f -> f.name.endsWith(".json") }!!.isNotEmpty() }
        val report = standIn.reports.listFiles { f -> f.name.endsWith(".json") }!!.single().readText()
        assertTrue(report.contains("/live/***/***/1.ts?username=***&password=***"))
        assertTrue(report.contains("\"context\":\"xtream_api\""))
        assertFalse(report.contains("demo/demo"))
    }

    @Test
    fun syncReloadsCatalogAndMyListOpens() {
        login()
        openSettings()
        compose.waitUntil(10_000) { IPTVRepository.channels.value.isNotEmpty() }
        // The catalog is cleared first, so the channels can come back only through the sync row.
        compose.runOnIdle { IPTVRepository.clearCatalog() }
        row(str(R.string.sync_catalog)).performClick()
        // ShadowToast returns the text of the last toast Robolectric recorded.
        assertEquals(str(R.string.sync_started), ShadowToast.getTextOfLatestToast())
        compose.waitUntil(10_000) { IPTVRepository.channels.value.isNotEmpty() }
        row(str(R.string.nav_my_list)).performClick()
        // My list opens on its empty continue-watching text for this account.
        waitFor(str(R.string.empty_continue))
    }

    @Test
    fun linksOpenBrowserOrSayNoBrowser() {
        compose.runOnIdle { IPTVRepository.startDemo() }
        openSettings()
        val app = shadowOf(compose.activity.application)
        // Each link row has to start an ACTION_VIEW intent for the URL set in the build config.
        for ((label, url) in listOf(R.string.help_support to BuildConfig.SUPPORT_URL, R.string.privacy_policy to BuildConfig.PRIVACY_URL, R.string.about_app to BuildConfig.WEB_URL)) {
            row(str(label)).performClick()
            // nextStartedActivity takes the intent Robolectric recorded, without launching
            // anything.
            val intent = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse(url), intent.data)
        }
        // With activity checking on, startActivity throws when no activity resolves the intent, as
        // when no browser is installed, and the screen answers with a toast.
        app.checkActivities(true)
        row(str(R.string.help_support)).performClick()
        assertEquals(str(R.string.error_no_browser), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutAsksFirstThenReturnsToLogin() {
        login()
        openSettings()
        // Logout asks for confirmation first; cancelling closes the dialog and keeps the session.
        row(str(R.string.logout)).performClick()
        compose.onNodeWithText(str(R.string.logout_confirm)).assertExists()
        compose.onNodeWithText(str(R.string.action_cancel)).performClick()
        compose.onAllNodesWithText(str(R.string.logout_confirm)).assertCountEquals(0)
        assertTrue(IPTVRepository.session.isLoggedIn)

        row(str(R.string.logout)).performClick()
        // The confirm button has the same label as the row, so it is found by its click action
        // inside the dialog.
        compose.onNode(hasText(str(R.string.logout)) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitFor(str(R.string.login_connect))
        assertFalse(IPTVRepository.session.isLoggedIn)
        // A confirmed logout also clears the loaded catalog.
        assertTrue(IPTVRepository.channels.value.isEmpty())
        // The language dialog can be opened from the login screen as well.
        compose.onNodeWithText(str(R.string.language_title)).performClick()
        inDialog("Español").assertExists()
    }

    /**
     * A ClassRule gives the whole class one StandIn, shared by logins, the speed test and crash
     * uploads.
     */
    companion object {
        @get:ClassRule @JvmStatic
        val standIn = StandIn.PerClass()
    }
}
