/*
 * A guide entry with title, description, and start and end times.
 */
package com.obdetro.iptv.data.model

data class EpgProgram(val title: String, val description: String, val startMillis: Long, val endMillis: Long)
