/*
 * Reads the start of a Matroska stream to decide whether, and how, to rewrite a few bytes of its
 * first SeekHead, then overlays those bytes onto stream reads. resolve pulls the header through
 * the caller's fetch callback, layout walks the EBML header and the Segment's top-level children,
 * and seekEntries turns SeekHead contents into entries that record where each value sits in the
 * buffer. The resulting BytePatch list is later passed to apply for every buffer read from the
 * stream, so patches hold absolute stream offsets. cuesPositionInFirstSeekHead reuses the same
 * parsing to report where the first SeekHead says Cues begin.
 */
package com.obdetro.iptv.player

/**
 * Patches the first SeekHead of a Matroska header in place so that an entry pointing at a nested
 * SeekHead points at the Cues listed there instead. Elements are never moved, so byte offsets
 * stay unchanged.
 */
internal object MatroskaSeekHeadFix {
    /**
     * Size of the window fetched at offset 0; Segment children beyond it are not examined.
     */
    const val HEAD_BYTES = 32 * 1024

    fun resolve(fetch: (offset: Long, length: Int) -> ByteArray?): List<BytePatch> {
        val head = fetch(0L, HEAD_BYTES) ?: return emptyList()
        val layout = layout(head) ?: return emptyList()
        // Cues that appear before any Cluster within the window mean there is nothing to patch.
        if (layout.cuesBeforeClusters) return emptyList()
        val firstSeekHead = layout.firstSeekHead ?: return emptyList()
        val alreadyHasCues = firstSeekHead.any { it.targetId == ID_CUES }
        if (alreadyHasCues) return emptyList()
        val metaSeekHead = firstSeekHead.firstOrNull { it.targetId == ID_SEEK_HEAD } ?: return emptyList()
        // Seek positions are relative to the start of the Segment's data, so the Segment data
        // start is added to get an absolute fetch offset.
        val metaSeekHeadOffset = layout.segmentDataStart + metaSeekHead.position
        val nested = fetch(metaSeekHeadOffset, NESTED_SEEK_HEAD_BYTES) ?: return emptyList()
        // The fetched bytes must begin with a SeekHead element, or the entry did not point at one.
        val metaHead = element(nested, 0)?.takeIf { it.id == ID_SEEK_HEAD } ?: return emptyList()
        val cues = seekEntries(nested, metaHead).firstOrNull { it.targetId == ID_CUES } ?: return emptyList()
        if (metaSeekHead.positionLength !in 1..8) return emptyList()
        // The new position must fit in the existing field width because nothing can be moved; with
        // a 2-byte field the limit is 1 shl 16 = 65536, so a Cues position of 70000 yields no
        // patch.
        if (metaSeekHead.positionLength < 8 && cues.position >= (1L shl (metaSeekHead.positionLength * 8))) {
            return emptyList()
        }

        // Big-endian encoding padded to the field width: position 0x1234 in a 3-byte field becomes
        // 00 12 34.
        val encodedPosition = ByteArray(metaSeekHead.positionLength) { index ->
            (cues.position shr (8 * (metaSeekHead.positionLength - 1 - index))).toByte()
        }
        return listOf(
            BytePatch(metaSeekHead.idValueOffset.toLong(), CUES_ID_BYTES.copyOf()),
            BytePatch(metaSeekHead.positionValueOffset.toLong(), encodedPosition)
        )
    }

    /**
     * Returns an absolute stream offset, or null when the header cannot be parsed, has no
     * SeekHead, or its first SeekHead lacks a Cues entry.
     */
    fun cuesPositionInFirstSeekHead(head: ByteArray): Long? {
        val layout = layout(head) ?: return null
        val seekHead = layout.firstSeekHead ?: return null
        val cues = seekHead.firstOrNull { it.targetId == ID_CUES } ?: return null
        return layout.segmentDataStart + cues.position
    }

    fun apply(buffer: ByteArray, bufferOffset: Int, count: Int, streamPosition: Long, patches: List<BytePatch>) {
        for (patch in patches) {
            // Writes only where the patch overlaps this read: with streamPosition 100, count 50
            // and a 4-byte patch at 148, absolute offsets 148 and 149 are written to buffer
            // indices bufferOffset+48 and bufferOffset+49. The other two bytes are written when a
            // later read covers them.
            val start = maxOf(streamPosition, patch.offset)
            val end = minOf(streamPosition + count, patch.offset + patch.bytes.size)
            var absolute = start
            while (absolute < end) {
                buffer[bufferOffset + (absolute - streamPosition).toInt()] =
                    patch.bytes[(absolute - patch.offset).toInt()]
                absolute++
            }
        }
    }

    private fun layout(head: ByteArray): SegmentLayout? {
        // The EBML header needs a known size that lies inside the buffer, since the Segment is
        // expected right after it.
        val ebml = element(head, 0)?.takeIf { it.id == ID_EBML && !it.unknownSize } ?: return null
        if (ebml.end > head.size) return null
        val segment = element(head, ebml.end.toInt())?.takeIf { it.id == ID_SEGMENT } ?: return null
        var first: List<SeekEntry>? = null
        var cursor = segment.dataStart
        while (cursor < head.size) {
            val child = element(head, cursor) ?: break
            when (child.id) {
                // This early return skips any SeekHead that comes after the Cues.
                ID_CUES -> return SegmentLayout(segment.dataStart, first, cuesBeforeClusters = true)
                ID_CLUSTER -> break
                // Only the first SeekHead is kept; later ones are stepped over.
                ID_SEEK_HEAD -> if (first == null) first = seekEntries(head, child)
            }
            // The next sibling's offset cannot be computed past an unknown-size element or one
            // that runs beyond the buffer.
            if (child.unknownSize || child.end > head.size) break
            cursor = child.end.toInt()
        }
        return SegmentLayout(segment.dataStart, first, cuesBeforeClusters = false)
    }

    private fun seekEntries(data: ByteArray, seekHead: Element): List<SeekEntry> {
        val result = mutableListOf<SeekEntry>()
        for (seek in children(data, seekHead.dataStart, seekHead.end)) {
            if (seek.id != ID_SEEK) continue
            var targetId: Long? = null
            var targetIdValueOffset = -1
            var position: Long? = null
            var positionValueOffset = -1
            var positionLength = 0
            for (field in children(data, seek.dataStart, seek.end)) {
                when (field.id) {
                    // Only a 4-byte SeekID is recorded, which keeps the 4-byte Cues ID overwrite
                    // within the existing value.
                    ID_SEEK_ID -> if (field.size == 4L) {
                        targetId = unsigned(data, field.dataStart, 4)
                        targetIdValueOffset = field.dataStart
                    }
                    ID_SEEK_POSITION -> if (field.size in 1..8) {
                        positionLength = field.size.toInt()
                        position = unsigned(data, field.dataStart, positionLength)
                        positionValueOffset = field.dataStart
                    }
                }
            }
            // Seek elements missing a usable SeekID or SeekPosition produce no entry.
            if (targetId != null &&
                position != null &&
                targetIdValueOffset >= 0 &&
                positionValueOffset >= 0
            ) {
                result.add(
                    SeekEntry(
                        targetId = targetId,
                        position = position,
                        idValueOffset = targetIdValueOffset,
                        positionValueOffset = positionValueOffset,
                        positionLength = positionLength
                    )
                )
            }
        }
        return result
    }

    private fun children(data: ByteArray, start: Int, end: Long): List<Element> {
        val result = mutableListOf<Element>()
        // Clamps the parent's end to the buffer so a truncated read yields the children that are
        // present instead of reading out of range.
        val safeEnd = minOf(end, data.size.toLong())
        var cursor = start
        while (cursor < safeEnd) {
            val element = element(data, cursor) ?: break
            result.add(element)
            if (element.unknownSize || element.end > safeEnd) break
            cursor = element.end.toInt()
        }
        return result
    }

    private fun element(data: ByteArray, index: Int): Element? {
        val id = vint(data, index, keepMarker = true) ?: return null
        val size = vint(data, index + id.second, keepMarker = false) ?: return null
        val dataStart = index + id.second + size.second
        // All value bits set marks an element of unknown size.
        val unknownSize = size.first == (1L shl (size.second * 7)) - 1L
        return Element(id.first, dataStart, size.first, unknownSize)
    }

    // Reads an EBML variable-length integer and returns its value and its length in bytes.
    private fun vint(data: ByteArray, index: Int, keepMarker: Boolean): Pair<Long, Int>? {
        if (index !in data.indices) return null
        val first = data[index].toInt() and 0xff
        var marker = 0x80
        var length = 1
        // The length equals the position of the first set bit: a first byte of 0x42 ends with
        // marker 0x40 and length 2.
        while (length <= 8 && first and marker == 0) {
            marker = marker shr 1
            length++
        }
        if (length > 8 || index + length > data.size) return null
        // IDs keep their marker bits, so they compare directly with the ID constants, while sizes
        // drop them.
        var value = if (keepMarker) first.toLong() else (first and (marker - 1)).toLong()
        for (offset in 1 until length) {
            value = (value shl 8) or (data[index + offset].toLong() and 0xff)
        }
        return value to length
    }

    private fun unsigned(data: ByteArray, start: Int, length: Int): Long? {
        if (length !in 1..8 || start !in data.indices || start + length > data.size) return null
        var value = 0L
        for (offset in 0 until length) {
            value = (value shl 8) or (data[start + offset].toLong() and 0xff)
        }
        return value
    }

    private class Element(
        val id: Long,
        val dataStart: Int,
        val size: Long,
        val unknownSize: Boolean
    ) {
        /**
         * Offset just past the element's data, within the same buffer as dataStart.
         */
        val end: Long get() = dataStart + size
    }

    private class SegmentLayout(
        val segmentDataStart: Int,
        val firstSeekHead: List<SeekEntry>?,
        val cuesBeforeClusters: Boolean
    )

    private class SeekEntry(
        val targetId: Long,
        val position: Long,
        val idValueOffset: Int,
        val positionValueOffset: Int,
        val positionLength: Int
    )

    private const val NESTED_SEEK_HEAD_BYTES = 4 * 1024
    private const val ID_EBML = 0x1A45DFA3L
    private const val ID_SEGMENT = 0x18538067L
    private const val ID_SEEK_HEAD = 0x114D9B74L
    private const val ID_SEEK = 0x4DBBL
    private const val ID_SEEK_ID = 0x53ABL
    private const val ID_SEEK_POSITION = 0x53ACL
    private const val ID_CUES = 0x1C53BB6BL
    private const val ID_CLUSTER = 0x1F43B675L

    /**
     * The same value as ID_CUES written as big-endian bytes, copied over a SeekID value.
     */
    private val CUES_ID_BYTES = byteArrayOf(0x1C.toByte(), 0x53, 0xBB.toByte(), 0x6B)
}
