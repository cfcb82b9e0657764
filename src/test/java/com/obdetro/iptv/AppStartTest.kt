/*
 * Starts MainActivity with no saved session and checks that, once the splash is gone, the login
 * screen's Connect button is present.
 */
package com.obdetro.iptv

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** RNXApplication, then MainActivity, as Android starts them: splash, then login with no session. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnLoginWithConnectButton() {
        // The test polls for up to 10 s, because Connect appears only after the splash delay.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Connect").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Connect").assertExists()
    }
}
