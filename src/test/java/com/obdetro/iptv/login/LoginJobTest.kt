package com.obdetro.iptv.login

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.session.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The login job as a user does it: the login screen against the stubs/ stand-in, then restarts. */
@RunWith(AndroidJUnit4::class)
class LoginJobTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * This holds the activity started by relaunch, or null until then. Later relaunches destroy it
     * in place of the rule's scenario.
     */
    private var relaunched: ActivityScenario<MainActivity>? = null
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    private val connectLabel by lazy { str(R.string.login_connect) }
    private val serverLabel by lazy { str(R.string.login_server) }

    @After
    fun tearDown() {
        relaunched?.close()
        IPTVRepository.logout()
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * A field is the node that accepts text input and shows its label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun connect(server: String, user: String, pass: String) {
        // The text is replaced rather than appended, so each attempt in a test starts from empty
        // fields.
        field(serverLabel).performTextReplacement(server)
        field(str(R.string.login_username)).performTextReplacement(user)
        field(str(R.string.login_password)).performTextReplacement(pass)
        // The button is scrolled into view first, since it can sit below the fields on a small
        // screen.
        compose.onNodeWithText(connectLabel).performScrollTo().performClick()
    }

    /** Launches MainActivity again (the first one is closed), as a user reopening the app. */
    private fun relaunch() {
        (relaunched ?: compose.activityRule.scenario).moveToState(Lifecycle.State.DESTROYED)
        // This is the fresh MainActivity a user would see on reopening the app.
        relaunched = ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun pastedUrlLogsInToHomeAndRestartGoesStraightHome() = StandIn().use { s ->
        waitFor(connectLabel)
        // Username and password come from the pasted URL; their fields stay empty.
        connect("${s.url}player_api.php?username=demo&password=demo", "", "")
        waitFor("Ultima Frontera")
        val home = compose.onNode(
            hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        )
        // The three catalog sections load in parallel, so each row may still be coming.
        listOf("Noticias 24", "Costa Norte").forEach { title ->
            compose.waitUntil(15_000) { runCatching { home.performScrollToNode(hasText(title)) }.isSuccess }
        }

        // A process restart: memory is lost, the saved prefs stay, RNXApplication.onCreate runs.
        val prefs = app.getSharedPreferences(SessionManager.PREFS_NAME, Context.MODE_PRIVATE)
        // The preferences are copied before logout and written back afterwards, so only the
        // in-memory state is reset. The copy handles Boolean, Long and String values.
        val saved = prefs.all.toMap()
        IPTVRepository.logout()
        prefs.edit().apply {
            saved.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else if (v is Long) putLong(k, v) else putString(k, v as String) }
        }.commit()
        // init is run again, as RNXApplication.onCreate would run at process start, so the saved
        // session is read back.
        IPTVRepository.init(app)
        relaunch()
        waitFor("Ultima Frontera")
        // No Connect button means the restart went straight to Home.
        assertEquals(0, compose.onAllNodesWithText(connectLabel).fetchSemanticsNodes().size)
    }

    @Test
    fun mistakesShowTheirMessages() = StandIn().use { s ->
        waitFor(connectLabel)
        // The socket is bound and closed at once, leaving a port that nothing listens on.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        listOf(
            Triple("  ", "demo", "demo") to str(R.string.error_empty_fields),
            Triple(s.url, "demo", "wrong") to str(R.string.error_auth_failed),
            Triple("http://127.0.0.1:$closedPort/", "demo", "demo") to str(R.string.error_network),
            Triple(s.url, "expired", "expired") to str(R.string.error_account_inactive, "Expired"),
            Triple("http://bad host:80/", "demo", "demo") to str(R.string.error_invalid_url),
        ).forEach { (input, message) ->
            connect(input.first, input.second, input.third)
            waitFor(message)
        }
        // None of the attempts leaves a session behind.
        assertEquals(false, IPTVRepository.session.isLoggedIn)
    }

    @Test
    fun rememberKeepsServerAndUserAfterLogoutOnlyWhenTicked() = StandIn().use { s ->
        waitFor(connectLabel)
        connect(s.url, "demo", "demo") // "Remember me" starts ticked
        waitFor("Ultima Frontera")
        // Logging out and reopening must bring back the remembered server and username.
        IPTVRepository.logout()
        relaunch()
        waitFor(connectLabel)
        field(serverLabel).assert(hasText(s.url))
        field(str(R.string.login_username)).assert(hasText("demo"))

        // Remember me is unticked here; the server and username are still filled in, and only the
        // password is typed again.
        compose.onNodeWithText(str(R.string.login_remember)).performScrollTo().performClick()
        field(str(R.string.login_password)).performTextReplacement("demo")
        compose.onNodeWithText(connectLabel).performScrollTo().performClick()
        waitFor("Ultima Frontera")
        IPTVRepository.logout()
        relaunch()
        waitFor(connectLabel)
        // With Remember me unticked, neither the server URL nor the username is filled in after
        // reopening.
        assertEquals(0, compose.onAllNodesWithText(s.url).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("demo").fetchSemanticsNodes().size)
    }
}
