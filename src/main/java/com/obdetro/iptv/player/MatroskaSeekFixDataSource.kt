/*
 * Wraps an upstream Media3 DataSource and, for HTTP(S) .mkv URLs, overwrites selected bytes as
 * they pass through. On open, the URL's BytePatch list comes from a process-wide cache or is
 * resolved by MatroskaSeekHeadFix through small HTTP Range fetches. Each read passes the new bytes
 * and their absolute stream position to MatroskaSeekHeadFix.apply before advancing that position.
 * So open must come before read, and the tracked position holds only while reads are sequential.
 */
package com.obdetro.iptv.player

import android.net.Uri
import android.util.Log
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A [DataSource] that patches an MKV HTTP stream in flight so seeking works.
 *
 * For HTTP(S) `.mkv` URLs, the patches are resolved once per URL (following a
 * nested SeekHead over HTTP Range requests) and written over the bytes as they
 * are read, matched by absolute stream position.
 */
class MatroskaSeekFixDataSource(
    private val upstream: DataSource,
    private val client: OkHttpClient,
    private val userAgent: String,
) : DataSource {

    class Factory(
        private val upstreamFactory: DataSource.Factory,
        private val client: OkHttpClient,
        private val userAgent: String,
    ) : DataSource.Factory {
        override fun createDataSource(): DataSource =
            MatroskaSeekFixDataSource(upstreamFactory.createDataSource(), client, userAgent)
    }

    /**
     * Both belong to the current open and are reset by every call to open.
     */
    private var patches: List<BytePatch> = emptyList()
    private var position: Long = 0L

    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun open(dataSpec: DataSpec): Long {
        patches = if (isMatroska(dataSpec.uri)) patchesFor(dataSpec.uri.toString()) else emptyList()
        // Starting at the requested position keeps patch offsets aligned when the player opens
        // mid-file, e.g. a spec at 4096 makes the first byte read position 4096.
        position = dataSpec.position
        return upstream.open(dataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val read = upstream.read(buffer, offset, length)
        if (read > 0) {
            if (patches.isNotEmpty()) {
                // Runs before position advances, so apply sees the absolute offset of
                // buffer[offset].
                MatroskaSeekHeadFix.apply(buffer, offset, read, position, patches)
            }
            position += read
        }
        return read
    }

    override fun getUri(): Uri? = upstream.uri
    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders
    override fun close() = upstream.close()

    private fun patchesFor(url: String): List<BytePatch> {
        cache[url]?.let { return it }
        // Any resolution failure must not abort playback - just skip the fix.
        val resolved = try {
            MatroskaSeekHeadFix.resolve { off, len -> fetchRange(url, off, len) }
        } catch (e: Exception) {
            emptyList()
        }
        if (resolved.isNotEmpty()) {
            Log.i(TAG, "Nested SeekHead found: rewriting seek index pointer")
        }
        // An empty result is cached too, so a failed resolution is not retried for this URL in
        // this process.
        cache[url] = resolved
        return resolved
    }

    private fun fetchRange(url: String, offset: Long, length: Int): ByteArray? {
        // The Range end is inclusive: offset 100 with length 50 requests bytes=100-149.
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Range", "bytes=$offset-${offset + length - 1}")
            .build()
        // A 200 is accepted only at offset 0, where a server ignoring Range still starts at the
        // first byte; other statuses yield null.
        client.newCall(request).execute().use { resp ->
            if (resp.code != 206 && !(resp.code == 200 && offset == 0L)) return null
            val body = resp.body ?: return null
            val stream = body.byteStream()
            val out = ByteArray(length)
            var got = 0
            // One read may return fewer bytes than asked, and a body that ends early yields a
            // truncated copy.
            while (got < length) {
                val n = stream.read(out, got, length - got)
                if (n < 0) break
                got += n
            }
            return if (got == length) out else out.copyOf(got)
        }
    }

    companion object {
        private const val TAG = "MatroskaSeekFix"
        // Process-lifetime cache of resolved patches, keyed by URL.
        private val cache = ConcurrentHashMap<String, List<BytePatch>>()

        private fun isMatroska(uri: Uri): Boolean {
            val scheme = uri.scheme?.lowercase()
            if (scheme != "http" && scheme != "https") return false
            return uri.lastPathSegment?.endsWith(".mkv", ignoreCase = true) == true
        }
    }
}
