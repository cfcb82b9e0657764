package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Episode

/**
 * Sorts by number ascending; compareValues puts a null number before any value.
 */
class SeriesEpisodeComparator : Comparator<Episode> {
    override fun compare(o1: Episode, o2: Episode): Int = compareValues(o1.number, o2.number)
}
