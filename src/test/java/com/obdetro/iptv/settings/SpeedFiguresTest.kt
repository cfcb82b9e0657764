/*
 * Drives the app from settings into the speed test dialog and checks its ping, jitter and quality
 * hints against a local HTTP server. The ping handler sleeps for the next queued delay on each
 * request, while the download handler streams bytes at the rate in bytesPerSecond, which runTest
 * sets before each run. The test points SpeedTester at the server and saves a session first, then
 * runs four tests at falling rates, stopping the server before the last one.
 */
package com.obdetro.iptv.settings

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.session.AccountInfo
import com.obdetro.iptv.ui.components.SpeedTester
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The speed dialog's figures against a loopback server whose ping delays and download rate are set here. */
@RunWith(AndroidJUnit4::class)
class SpeedFiguresTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val pingDelays = ArrayDeque(listOf(0L, 0L, 200L, 0L, 0L, 0L)) // warm-up, then the 5 samples
    /**
     * Volatile because the server's handler threads read the rate while the test thread writes it
     * between runs.
     */
    @Volatile private var bytesPerSecond = 0L

    /**
     * Port 0 binds a free port, read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/speedtest/ping") { ex ->
            Thread.sleep(synchronized(pingDelays) { pingDelays.removeFirstOrNull() } ?: 0L)
            ex.sendResponseHeaders(204, -1)
            ex.close()
        }
        createContext("/speedtest/download") { ex -> // 20 chunks over about one second
            val chunk = ByteArray((bytesPerSecond / 20).toInt())
            ex.sendResponseHeaders(200, chunk.size * 20L)
            ex.responseBody.use { out -> repeat(20) { if (it > 0) Thread.sleep(50); out.write(chunk); out.flush() } }
        }
        start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        IPTVRepository.logout()
    }

    private fun str(id: Int) = compose.activity.getString(id)

    private fun runTest(mbps: Double, hint: Int) {
        // Megabits to bytes, so 7.0 gives 875,000 bytes per second.
        bytesPerSecond = (mbps * 1_000_000 / 8).toLong()
        // After the first run the button reads restart instead of start, so either label is
        // matched.
        compose.onNode(hasText(str(R.string.speed_start)) or hasText(str(R.string.speed_restart))).performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText(str(hint)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun pingAverageJitterAndQualityHints() {
        SpeedTester.endpoint = "http://127.0.0.1:${server.address.port}/speedtest/"
        IPTVRepository.session.saveXtreamSession(
            "http://127.0.0.1:${server.address.port}/", "u", "p", false, AccountInfo(0, "1", "0", "Active"), "m3u8"
        )
        // The settings button only appears once the saved session has taken the app past login.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(str(R.string.cd_settings))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(str(R.string.speed_test_title)))
        compose.onNodeWithText(str(R.string.speed_test_title)).performClick()

        runTest(17.0, R.string.speed_result_fhd)
        // Samples 0, 200, 0, 0, 0 ms (+ loopback time): average 40, jitter (200 + 200 + 0 + 0) / 4 = 100.
        val (ping, jitter) = compose.onAllNodesWithText(" ms", substring = true).fetchSemanticsNodes()
            .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].single().text.removeSuffix(" ms").toLong() }
        // The ranges leave room above the computed 40 and 100 for loopback overhead.
        assertTrue("ping $ping", ping in 40..90)
        assertTrue("jitter $jitter", jitter in 90..140)

        runTest(7.0, R.string.speed_result_hd)
        runTest(2.0, R.string.speed_result_slow)
        server.stop(0) // no server: the error state
        // With nothing listening, the requests fail and the dialog must show its error hint.
        runTest(0.0, R.string.speed_error)
    }
}
