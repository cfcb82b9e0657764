package com.obdetro.iptv.player

/**
 * A small run of replacement bytes to write over a stream, starting at the
 * absolute stream position [offset].
 */
class BytePatch(val offset: Long, val bytes: ByteArray)
