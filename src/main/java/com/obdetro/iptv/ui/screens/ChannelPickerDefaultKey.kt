package com.obdetro.iptv.ui.screens

/**
 * Null for every item; rows keyed with this fall back to their position.
 */
internal object ChannelPickerDefaultKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
