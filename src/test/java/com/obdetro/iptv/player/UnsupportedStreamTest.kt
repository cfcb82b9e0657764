package com.obdetro.iptv.player

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.repository.IPTVRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The demo account's live streams are m3u8; this build has no HLS module, so they must fail as a format error. */
@RunWith(AndroidJUnit4::class)
class UnsupportedStreamTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun m3u8WithoutHlsModuleShowsFormatErrorInsteadOfCrashing() {
        StandIn().use { s ->
            runBlocking { IPTVRepository.login(s.url, "demo", "demo", true) }
            val tab = compose.activity.getString(R.string.nav_live_tv)
            compose.waitUntil(20_000) { compose.onAllNodesWithText(tab).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(tab)[0].performClick()
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Noticias 24").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText("Noticias 24")[0].performClick()
            val msg = compose.activity.getString(R.string.player_error_format)
            compose.waitUntil(20_000) { compose.onAllNodesWithText(msg).fetchSemanticsNodes().isNotEmpty() }
            IPTVRepository.logout()
        }
    }
}
