/*
 * Checks two player rules without playing anything: MatroskaSeekHeadFix on a tiny Matroska file
 * built byte by byte, and playerErrorMessageRes on hand-made PlaybackExceptions. The helpers
 * encode each element as an ID, a one-byte size and a body. file() lays out the Segment's children
 * twice: once to measure their offsets, and once to write the real Seek positions. resolve reads
 * the resulting array through the offset-and-length callback that MatroskaSeekHeadFix.resolve
 * takes.
 */
package com.obdetro.iptv.player

import android.net.Uri
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.screens.playerErrorMessageRes
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlayerRulesTest {
    private fun id(value: Long): ByteArray {
        // Uses as few big-endian bytes as the value needs. For 0x4DBB there are 49 leading zeros,
        // so 64 - 49 gives 15 bits, and (15 + 7) / 8 gives 2 bytes; zero gives an empty array.
        val size = (64 - java.lang.Long.numberOfLeadingZeros(value) + 7) / 8
        return ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }
    }
    /**
     * Joins the children, then prefixes the ID and one size byte with its top bit set. The size
     * only comes out right for bodies under 127 bytes. The largest body here, a SeekHead of three
     * 17-byte Seeks, holds 51.
     */
    private fun el(id: Long, vararg body: ByteArray) = body.fold(ByteArray(0), ByteArray::plus)
        .let { data -> id(id) + byteArrayOf((0x80 or data.size).toByte()) + data }
    /**
     * Always four big-endian bytes, so a Seek's size doesn't depend on the values it holds.
     */
    private fun u32(v: Long) = ByteArray(4) { (v shr (8 * (3 - it))).toByte() }
    /**
     * Each Seek is 17 bytes: two 7-byte children (a 2-byte ID, a size byte and 4 bytes of value),
     * wrapped in a 2-byte ID and a size byte.
     */
    private fun seek(target: Long, position: Long) = el(SEEK, el(SEEK_ID, u32(target)), el(SEEK_POSITION, u32(position)))

    /**
     * EBML header, then a Segment of unknown size: a SeekHead listing Info and a second SeekHead (no Cues),
     * Info, a Cluster, the second SeekHead (listing the Cues) and the Cues. [cuesFirst] puts the Cues
     * before the Cluster; [listCues] lists them in the first SeekHead too.
     */
    private fun file(cuesFirst: Boolean = false, listCues: Boolean = false): Pair<ByteArray, Long> {
        val info = el(INFO, el(0x2AD7B1, byteArrayOf(0x0F, 0x42, 0x40)))
        val cluster = el(0x1F43B675, el(0xE7, byteArrayOf(0)))
        val cues = el(CUES, el(0xBB, el(0xB3, byteArrayOf(0))))
        // Positions count from the Segment's data; every Seek has the same size whatever it holds.
        fun children(at: Map<Long, Long>): List<ByteArray> {
            // The Cues entry is added only with listCues; a missing position falls back to 0 while
            // the sizes are measured.
            val listed = listOfNotNull(seek(INFO, at[INFO] ?: 0), seek(SEEK_HEAD, at[SEEK_HEAD] ?: 0), seek(CUES, at[CUES] ?: 0).takeIf { listCues })
            val first = el(SEEK_HEAD, *listed.toTypedArray())
            val nested = el(SEEK_HEAD, seek(CUES, at[CUES] ?: 0))
            return if (cuesFirst) listOf(first, info, cues, cluster, nested) else listOf(first, info, cluster, nested, cues)
        }
        // runningFold gives each child's start: offsets[i] is the sum of the sizes of the children
        // before child i.
        val offsets = children(emptyMap()).runningFold(0L) { at, child -> at + child.size }
        // The indexes follow the child order of children(). With cuesFirst, the Cues are third and
        // the nested SeekHead fifth; otherwise the nested SeekHead is fourth and the Cues fifth.
        val at = if (cuesFirst) mapOf(INFO to offsets[1], CUES to offsets[2], SEEK_HEAD to offsets[4])
        else mapOf(INFO to offsets[1], SEEK_HEAD to offsets[3], CUES to offsets[4])
        val head = el(0x1A45DFA3, el(0x4282, "matroska".toByteArray())) + id(0x18538067) +
            byteArrayOf(0x01, -1, -1, -1, -1, -1, -1, -1) // Segment of unknown size
        // The second value is the Cues' offset in the whole file: the head's size plus their
        // position within the Segment.
        return children(at).fold(head, ByteArray::plus) to head.size + at.getValue(CUES)
    }

    /**
     * The callback clamps reads to the array's end, so a request past the end returns fewer bytes.
     */
    private fun resolve(bytes: ByteArray) = MatroskaSeekHeadFix.resolve { offset, length ->
        bytes.copyOfRange(offset.toInt(), minOf(bytes.size, offset.toInt() + length))
    }

    @Test
    fun matroskaSeekHeadFixPointsTheFirstSeekHeadAtTheNestedCues() {
        val (bytes, cuesOffset) = file()
        // Before patching, the first SeekHead has no Cues entry.
        assertNull(MatroskaSeekHeadFix.cuesPositionInFirstSeekHead(bytes))
        val patches = resolve(bytes)
        // The fourth argument is the file offset of the buffer's first byte: 0 for the whole file
        // here, and split for the second part below.
        val whole = bytes.copyOf().also { MatroskaSeekHeadFix.apply(it, 0, it.size, 0, patches) }
        assertEquals(cuesOffset, MatroskaSeekHeadFix.cuesPositionInFirstSeekHead(whole))
        // Read in two parts split inside the patched position, it comes out the same.
        val split = (patches.last().offset + 2).toInt()
        val first = bytes.copyOf(split).also { MatroskaSeekHeadFix.apply(it, 0, split, 0, patches) }
        val rest = bytes.copyOfRange(split, bytes.size).also { MatroskaSeekHeadFix.apply(it, 0, it.size, split.toLong(), patches) }
        assertArrayEquals(whole, first + rest)

        // Nothing to patch when the Cues are listed already or come before the first Cluster.
        val (listed, listedCues) = file(listCues = true)
        assertEquals(listedCues, MatroskaSeekHeadFix.cuesPositionInFirstSeekHead(listed))
        assertTrue(resolve(listed).isEmpty())
        // Cues placed before the Cluster need no patch either.
        assertTrue(resolve(file(cuesFirst = true).first).isEmpty())
    }

    @Test
    fun playbackErrorsShowTheirCause() {
        val spec = DataSpec(Uri.parse("http://127.0.0.1/movie/u/p/1.mp4"))
        // Wraps an HTTP status the way the HTTP data source reports one, under
        // ERROR_CODE_IO_BAD_HTTP_STATUS.
        fun http(code: Int) = PlaybackException(null, HttpDataSource.InvalidResponseCodeException(code, null, null, emptyMap(),
            spec, ByteArray(0)), PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)
        val cases = mapOf(
            http(401) to R.string.player_error_forbidden,
            http(403) to R.string.player_error_forbidden,
            http(404) to R.string.player_error_not_found,
            http(500) to R.string.player_error_server,
            http(503) to R.string.player_error_server,
            // The status is found deeper in the cause chain too.
            PlaybackException(null, IOException(http(404).cause), PlaybackException.ERROR_CODE_IO_UNSPECIFIED) to R.string.player_error_not_found,
            PlaybackException(null, IOException("reset"), PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) to R.string.player_error_network,
            PlaybackException(null, ParserException.createForMalformedContainer(null, null), PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED)
                to R.string.player_error_format,
            PlaybackException(null, null, PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED) to R.string.player_error_format,
            PlaybackException(null, null, PlaybackException.ERROR_CODE_UNSPECIFIED) to R.string.player_error_generic,
        )
        // mapOf keeps insertion order, so the mapped keys line up with the expected resources one
        // by one.
        assertArrayEquals(cases.values.toIntArray(), cases.keys.map(::playerErrorMessageRes).toIntArray())
    }

    private companion object {
        const val SEEK_HEAD = 0x114D9B74L
        const val SEEK = 0x4DBBL
        const val SEEK_ID = 0x53ABL
        const val SEEK_POSITION = 0x53ACL
        const val CUES = 0x1C53BB6BL
        const val INFO = 0x1549A966L
    }
}
