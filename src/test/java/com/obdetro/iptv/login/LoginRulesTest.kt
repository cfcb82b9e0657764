/*
 * Checks login rules against a local HttpServer on a port the system picks. Each test logs in to a
 * base URL whose first path segment tells the server which answer to give, then inspects the
 * returned Result and IPTVRepository.session. parseServerInput is tested on plain strings with no
 * server involved. tearDown logs out and stops the server, because IPTVRepository's session is
 * shared and would otherwise carry over into the next test.
 */
package com.obdetro.iptv.login

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.data.repository.AppError
import com.obdetro.iptv.data.repository.AppException
import com.obdetro.iptv.data.repository.IPTVRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the login rests on: server input parsing, callApi's error mapping, live format choice. */
@RunWith(AndroidJUnit4::class)
class LoginRulesTest {
    /**
     * A panel whose first path segment picks the answer to player_api.php: "sNNN" answers HTTP NNN,
     * "html" a web page, "fmt-X" an Active account whose allowed_output_formats is FORMATS[X].
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val segment = ex.requestURI.path.split("/")[1]
            val (code, body) = when {
                // drop(1) turns "s500" into status 500, and an empty JSON object is sent with that
                // status.
                segment.startsWith("s") -> segment.drop(1).toInt() to "{}"
                segment == "html" -> 200 to "<html><body>Not a panel</body></html>"
                else -> 200 to """{"user_info":{"auth":1,"status":"Active","allowed_output_formats":${FORMATS[segment.removePrefix("fmt-")]}}}"""
            }
            val bytes = body.toByteArray()
            // The length is the byte count rather than the character count, so a non-ASCII body is
            // framed correctly; use closes the response stream when the write is done.
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Port 0 above lets the system choose a free port, which is read back here after start.
     */
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun tearDown() {
        IPTVRepository.logout()
        server.stop(0)
    }

    /**
     * The trailing slash keeps the segment as a directory of the base URL, so it stays at index 1
     * of the request path.
     */
    private fun login(path: String) = runBlocking { IPTVRepository.login("$base/$path/", "u", "p", true) }

    @Test
    fun parseServerInput() {
        val plain = IPTVRepository.parseServerInput(" panel.test:8080 ")!!
        assertEquals("http://panel.test:8080/", plain.baseUrl)
        assertNull(plain.username)
        // A pasted player_api URL: the file name is matched in any case, the query yields username
        // and password with %26 decoded to &, and the fragment is dropped.
        val pasted = IPTVRepository.parseServerInput("https://panel.test/x/player_api.PHP?username=ana&password=s3%26cret#top")!!
        assertEquals("https://panel.test/x/", pasted.baseUrl)
        assertEquals("ana", pasted.username)
        assertEquals("s3&cret", pasted.password)
        // A path without a trailing slash still becomes the base directory, and its query and
        // fragment are dropped.
        assertEquals("http://panel.test/iptv/", IPTVRepository.parseServerInput("http://panel.test/iptv?output=ts#a")!!.baseUrl)
    }

    @Test
    fun callApiMapsFailures() {
        mapOf(
            "s401" to AppError.AUTH_FAILED,
            "s403" to AppError.AUTH_FAILED,
            "s500" to AppError.NETWORK,
            "html" to AppError.INVALID_RESPONSE,
        ).forEach { (path, expected) ->
            assertEquals(path, expected, (login(path).exceptionOrNull() as AppException).error)
        }
        // None of the four failed logins leaves a session behind.
        assertEquals(false, IPTVRepository.session.isLoggedIn)
    }

    @Test
    fun liveFormatIsTsOnlyWhenThePanelOffersTsAlone() {
        // ts is chosen only for ["ts"]; two formats, an empty list or ["hls","ts"] all give m3u8.
        mapOf("ts" to "ts", "both" to "m3u8", "none" to "m3u8", "hls" to "m3u8").forEach { (formats, expected) ->
            assertEquals(formats, true, login("fmt-$formats").isSuccess)
            assertEquals(formats, expected, IPTVRepository.session.liveFormat)
        }
    }

    private companion object {
        val FORMATS = mapOf("ts" to """["ts"]""", "both" to """["m3u8","ts"]""", "none" to "[]", "hls" to """["hls","ts"]""")
    }
}
