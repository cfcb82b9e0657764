package com.obdetro.iptv.util

import java.util.Locale

/** One decimal with a point in every language, e.g. 7.45 gives "7.5" (and 8.0 gives "8.0"). */
fun formatRating(rating: Double): String = "%.1f".format(Locale.ROOT, rating)
