/*
 * Checks SessionManager's account scope and what logout keeps, using a real instance on the
 * Robolectric application. The scope is guest with no session and demo in demo mode. For an
 * account it is acct_ plus 16 hex characters, the same when only the host's letter case differs
 * and different for another user.
 */
package com.obdetro.iptv.settings

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.data.session.AccountInfo
import com.obdetro.iptv.data.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AndroidJUnit4::class)
class SessionManagerTest {
    private val session = SessionManager(RuntimeEnvironment.getApplication())
    private val account = AccountInfo(1_900_000_000, "2", "1", "Active")

    /**
     * Every save uses password pw, live format ts and the same account info.
     */
    private fun save(url: String, user: String, remember: Boolean = true) =
        session.saveXtreamSession(url, user, "pw", remember, account, "ts")

    @Test
    fun scopesSeparateGuestDemoAndEachAccount() {
        assertEquals("guest", session.accountScope)
        // Host letter case does not change the scope.
        save("http://Panel.Local/", "ann")
        val ann = session.accountScope
        assertTrue(ann, ann.matches(Regex("acct_[0-9a-f]{16}")))
        save("http://panel.local/", "ann")
        assertEquals(ann, session.accountScope)
        save("http://panel.local/", "bob")
        assertNotEquals(ann, session.accountScope)
        session.saveDemoSession()
        assertEquals("demo", session.accountScope)
    }

    @Test
    fun logoutKeepsServerAndUserOnlyWhenRemembered() {
        save("http://panel.local/", "ann", remember = true)
        session.logout()
        assertFalse(session.isLoggedIn)
        assertEquals("guest", session.accountScope)
        // A remembered logout keeps server and user but clears the password; the account fields
        // reset, and liveFormat returns to m3u8 even though ts was saved.
        assertEquals(listOf("http://panel.local/", "ann", ""), listOf(session.serverUrl, session.username, session.password))
        assertEquals(listOf(0L, "", "m3u8"), listOf(session.expTimestamp, session.accountStatus, session.liveFormat))

        save("http://panel.local/", "ann", remember = false)
        session.logout()
        assertEquals(listOf("", "", ""), listOf(session.serverUrl, session.username, session.password))
        assertFalse(session.rememberUser)
    }
}
