/*
 * Wraps a base series ordering and breaks its ties by ascending searchKey. Series are only equal
 * overall when both comparisons return 0.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Series

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class SeriesSearchKeyComparator(
    private val baseComparator: Comparator<Series>,
) : Comparator<Series> {
    override fun compare(left: Series, right: Series): Int {
        return baseComparator.compare(left, right).takeIf { it != 0 }
            ?: compareValues(left.searchKey, right.searchKey)
    }
}
