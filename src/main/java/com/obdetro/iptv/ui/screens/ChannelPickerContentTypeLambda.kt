/*
 * Looks up the Channel at an index and returns what contentType gives for it.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel

internal class ChannelPickerContentTypeLambda(private val contentType: (Channel) -> Any?, private val items: List<Channel>) : (Int) -> Any? {
  override fun invoke(index: Int) = contentType(items.get(index))
}
