/*
 * Compares two episodes only by number through compareValues, so episodes with equal numbers tie.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Episode

/**
 * Sorts by number ascending.
 */
class SeriesEpisodeComparator : Comparator<Episode> {
    override fun compare(o1: Episode, o2: Episode): Int = compareValues(o1.number, o2.number)
}
