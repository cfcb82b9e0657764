/*
 * Looks up the Episode at an index and returns what contentType gives for it.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Episode

internal class EpisodePickerContentTypeLambda(private val contentType: (Episode) -> Any?, private val items: List<Episode>) : (Int) -> Any? {
  override fun invoke(index: Int) = contentType(items.get(index))
}
