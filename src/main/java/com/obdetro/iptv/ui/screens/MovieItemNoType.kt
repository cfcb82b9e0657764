/*
 * Returns null for any movie and ignores the argument, so it can serve as a content-type function.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Movie

fun NoType(item: Movie) = null
