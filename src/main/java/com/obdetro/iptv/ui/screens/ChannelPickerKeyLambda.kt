/*
 * Looks up the Channel at an index and returns what key gives for it.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel

internal class ChannelPickerKeyLambda(private val key: (Channel) -> Any, private val items: List<Channel>) : (Int) -> Any {
  override fun invoke(index: Int) = key(items.get(index))
}
