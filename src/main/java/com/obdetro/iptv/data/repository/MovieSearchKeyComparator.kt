/*
 * Wraps a base movie ordering and breaks its ties by ascending searchKey. Movies are only equal
 * overall when both comparisons return 0.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Movie

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class MovieSearchKeyComparator(
    private val baseComparator: Comparator<Movie>,
) : Comparator<Movie> {
    override fun compare(left: Movie, right: Movie): Int {
        return baseComparator.compare(left, right).takeIf { it != 0 }
            ?: compareValues(left.searchKey, right.searchKey)
    }
}
