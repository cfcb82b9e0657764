package com.obdetro.iptv.ui.screens

/**
 * Null for every item; rows keyed with this fall back to their position.
 */
internal object EpisodePickerDefaultKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
