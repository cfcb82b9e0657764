package com.obdetro.iptv.ui.screens

/**
 * Gives every row the same null content type.
 */
internal object ChannelPickerNullType : (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
