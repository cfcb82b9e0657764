/*
 * Looks up the Season at an index and returns what key gives for it.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Season

internal class SeasonPickerKeyLambda(private val key: (Season) -> Any, private val items: List<Season>) : (Int) -> Any {
  override fun invoke(index: Int) = key(items.get(index))
}
