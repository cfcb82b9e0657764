/*
 * Orders seasons by ascending number, treating zero and negative numbers as Int.MAX_VALUE.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Season

import java.util.Comparator

import kotlin.comparisons.compareValues

// Seasons without a positive number sort last.
internal class SeasonNumberComparator : Comparator<Season> {
    override fun compare(left: Season, right: Season): Int {
        // For example, numbers 2, 0 and 1 sort as 1, 2, 0, because 0 becomes Int.MAX_VALUE.
        val leftNumber = left.number.takeIf { it > 0 } ?: Int.MAX_VALUE
        val rightNumber = right.number.takeIf { it > 0 } ?: Int.MAX_VALUE
        return compareValues(leftNumber, rightNumber)
    }
}
