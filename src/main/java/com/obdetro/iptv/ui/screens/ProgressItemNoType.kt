/*
 * Returns null for any watch-progress entry and ignores the argument, so it can serve as a
 * content-type function.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.WatchProgress

fun NoType(item: WatchProgress) = null
