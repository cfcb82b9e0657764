/*
 * Exercises CrashReporter against an in-process HttpServer on a loopback port that records every
 * posted body and answers with whatever status the test sets. Reports are queued as files in
 * crash_reports under the app's files directory and are uploaded in the background. Each test
 * therefore polls with until for bodies or files to appear or vanish. init points the endpoint at
 * this server before any test logs a report, and tearDown stops the server and logs out.
 */
package com.obdetro.iptv.settings

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.crash.CrashReporter
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.session.AccountInfo
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** CrashReporter's scrubbing, queue limits and upload outcomes, posting to a loopback endpoint. */
@RunWith(AndroidJUnit4::class)
class CrashReporterTest {
    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "crash_reports")
    private val bodies = CopyOnWriteArrayList<String>()
    /**
     * Volatile because the handler reads it on the server's thread while tests set it on the test
     * thread.
     */
    @Volatile private var status = 201

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/crash-report.php") { ex ->
            val code = status
            bodies += ex.requestBody.readBytes().decodeToString()
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(code, -1)
            ex.close()
        }
        start()
    }
    private val endpoint = "http://127.0.0.1:${server.address.port}/api/crash-report.php"

    init {
        CrashReporter.endpoint = endpoint
    }

    @After
    fun tearDown() {
        server.stop(0)
        IPTVRepository.logout()
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms and fails with timed out after 10 seconds.
        while (!condition()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
    }

    /**
     * Counts bodies whose JSON carries exactly this message field.
     */
    private fun sent(message: String) = bodies.count { it.contains("\"message\":\"$message\"") }

    /**
     * The !! relies on the reports directory existing by the time this is called.
     */
    private fun files() = dir.listFiles()!!.toList()

    @Test
    fun scrubsSessionValuesStreamPathsAndQueryCredentials() {
        // Saving a session gives the scrubber a user, a password and a host to remove wherever
        // they appear.
        IPTVRepository.session.saveXtreamSession("http://panel.local:8080/", "alice01", "s3cret-pw", false, AccountInfo(0, "1", "0", "Active"), "m3u8")
        val cause = IOException("GET http://panel.local:8080/live/alice01/s3cret-pw/7.ts")
        // The message covers every stream path kind and query credentials, including an uppercase
        // PASSWORD; the cause's message has to be scrubbed as well.
        CrashReporter.logNonFatal(IllegalStateException(
            "login alice01 s3cret-pw: /movie/bob/pw1/9.mkv /series/bob/pw1/3.mp4 /timeshift/bob/pw1/60/ x?username=bob&PASSWORD=pw1&a=1", cause
        ), "test")
        until { bodies.size == 1 }
        val body = bodies[0]
        // No session value or path credential may survive, while the path shape and unrelated
        // query parameters stay.
        for (secret in listOf("alice01", "s3cret-pw", "panel.local", "bob", "pw1")) assertFalse(secret, body.contains(secret))
        for (kept in listOf("/movie/***/***/9.mkv", "/series/***/***/3.mp4", "/timeshift/***/***/60/", "username=***&PASSWORD=***&a=1", "/live/***/***/7.ts"))
            assertTrue(kept, body.contains(kept))
    }

    @Test
    fun queueKeepsTwentyAndDropsReportsOlderThanThirtyDays() {
        status = 503 // every pass keeps its reports
        // Each of the 25 reports is posted once, so 25 bodies arrive, yet only 20 files stay
        // queued on disk.
        repeat(25) { CrashReporter.logNonFatal(RuntimeException("r$it"), "test") }
        until { bodies.size == 25 }
        assertEquals(20, files().size)

        files().forEach { it.delete() }
        val day = 24 * 60 * 60 * 1000L
        // Files are written directly with backdated timestamps: the one 31 days old is dropped
        // unsent, and the one 29 days old is still uploaded.
        File(dir, "old.json").apply { writeText("{\"message\":\"old\"}"); setLastModified(System.currentTimeMillis() - 31 * day) }
        File(dir, "recent.json").apply { writeText("{\"message\":\"recent\"}"); setLastModified(System.currentTimeMillis() - 29 * day) }
        status = 201
        CrashReporter.uploadPending()
        until { files().isEmpty() }
        assertEquals(listOf(0, 1), listOf(sent("old"), sent("recent")))
    }

    @Test
    fun uploadDeletesSentAndRejectedKeepsOthersForRetry() {
        // A 201 and the client errors 400, 413 and 422 each delete the report after a single send.
        for (code in listOf(201, 400, 413, 422)) {
            status = code
            CrashReporter.logNonFatal(RuntimeException("c$code"), "test")
            until { sent("c$code") == 1 }
            until { files().isEmpty() }
        }
        // 500: kept, and sent again on the next pass.
        status = 500
        CrashReporter.logNonFatal(RuntimeException("c500"), "test")
        until { sent("c500") == 1 }
        status = 201
        CrashReporter.uploadPending()
        until { sent("c500") == 2 && files().isEmpty() }
        // No connection: kept as well.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { dead ->
            CrashReporter.endpoint = "http://127.0.0.1:${dead.localPort}/api/crash-report.php"
            CrashReporter.logNonFatal(RuntimeException("io"), "test")
            // Blocks until the reporter connects, then closes without a response.
            dead.accept().close()
        }
        CrashReporter.endpoint = endpoint
        // The kept report goes out on the next pass once the endpoint works again.
        CrashReporter.uploadPending()
        until { sent("io") == 1 && files().isEmpty() }
    }
}
