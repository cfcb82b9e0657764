/*
 * Groups one season's episodes under its number and name.
 */
package com.obdetro.iptv.data.model

data class Season(val number: Int, val name: String, val episodes: List<Episode>)
