package com.obdetro.iptv.ui.components

import com.obdetro.iptv.BuildConfig
import com.obdetro.iptv.data.repository.IPTVRepository
import java.io.IOException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response

/**
 * Measures latency and download speed against the app's own speed-test endpoint: GET {endpoint}ping
 * for the round trips and GET {endpoint}download?bytes=N for the throughput. Every failure
 * throws; cancelling the caller cancels the request in flight.
 */
object SpeedTester {

    private const val PING_SAMPLES = 5
    private const val DOWNLOAD_BYTES = 25_000_000L
    /** The download stops after this long; the figure is the rate measured until then. */
    private const val DOWNLOAD_MAX_MS = 10_000L
    private const val PROGRESS_INTERVAL_MS = 200L
    /** Where the test measures; a run or test may point it at a local server. */
    internal var endpoint = "${BuildConfig.WEB_URL}/speedtest/"

    /** Round-trip times in milliseconds, one per request after a warm-up request. */
    suspend fun ping(): List<Long> = withContext(Dispatchers.IO) {
        val url = url("ping")
        // The warm-up opens the connection, so the samples measure round trips, not handshakes.
        request(url).use { it.body?.bytes() }
        List(PING_SAMPLES) {
            val start = System.nanoTime()
            request(url).use { it.body?.bytes() }
            (System.nanoTime() - start) / 1_000_000
        }
    }

    /**
     * Downloads up to DOWNLOAD_BYTES and reports the running rate in Mbps through [onProgress];
     * returns the final rate, which is also reported last.
     */
    suspend fun download(onProgress: (Float) -> Unit): Float = withContext(Dispatchers.IO) {
        val url = url("download").newBuilder().addQueryParameter("bytes", DOWNLOAD_BYTES.toString()).build()
        val start = System.nanoTime()
        var total = 0L
        fun mbps(): Float {
            val seconds = (System.nanoTime() - start) / 1e9
            return if (seconds <= 0.0) 0f else (total * 8 / seconds / 1_000_000).toFloat()
        }
        request(url).use { response ->
            val source = (response.body ?: throw IOException("Empty speed test response")).byteStream()
            val buffer = ByteArray(64 * 1024)
            var lastReport = start
            while (true) {
                ensureActive()
                val read = source.read(buffer)
                if (read < 0) break
                total += read
                val now = System.nanoTime()
                if (now - lastReport >= PROGRESS_INTERVAL_MS * 1_000_000) {
                    lastReport = now
                    onProgress(mbps())
                }
                if (now - start >= DOWNLOAD_MAX_MS * 1_000_000) break
            }
        }
        if (total == 0L) throw IOException("No data received")
        mbps().also(onProgress)
    }

    private fun url(path: String): HttpUrl =
        endpoint.toHttpUrlOrNull()?.resolve(path) ?: throw IOException("Invalid speed test URL")

    /** Runs a GET and returns its successful response; cancelling the coroutine cancels the call. */
    @OptIn(ExperimentalCoroutinesApi::class) // resume with onCancellation closes a late response
    private suspend fun request(url: HttpUrl): Response {
        val call = IPTVRepository.playerHttpClient.newCall(
            Request.Builder().url(url).header("Cache-Control", "no-cache").build()
        )
        val response = suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
                override fun onResponse(call: Call, response: Response) =
                    cont.resume(response) { _ -> response.close() }
            })
        }
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        return response
    }
}
