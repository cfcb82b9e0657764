/*
 * Returns null for any channel and ignores the argument, so it can serve as a content-type
 * function.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Channel

fun NoType(item: Channel) = null
