/*
 * Looks up the Episode at an index and returns what key gives for it.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Episode

internal class EpisodePickerKeyLambda(private val key: (Episode) -> Any, private val items: List<Episode>) : (Int) -> Any {
  override fun invoke(index: Int) = key(items.get(index))
}
