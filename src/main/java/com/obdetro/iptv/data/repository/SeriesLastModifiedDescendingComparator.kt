/*
 * Orders series by lastModified with the highest first, by passing right before left to
 * compareValues.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Series

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class SeriesLastModifiedDescendingComparator : Comparator<Series> {
    override fun compare(left: Series, right: Series): Int {
        return compareValues(right.lastModified, left.lastModified)
    }
}
