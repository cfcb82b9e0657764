/*
 * Looks up the Season at an index and returns what contentType gives for it.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Season

internal class SeasonPickerContentTypeLambda(private val contentType: (Season) -> Any?, private val items: List<Season>) : (Int) -> Any? {
  override fun invoke(index: Int) = contentType(items.get(index))
}
