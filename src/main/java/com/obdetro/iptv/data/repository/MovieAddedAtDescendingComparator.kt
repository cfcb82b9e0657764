/*
 * Orders movies by addedAt with the highest first, by passing right before left to compareValues.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.model.Movie

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class MovieAddedAtDescendingComparator : Comparator<Movie> {
    override fun compare(left: Movie, right: Movie): Int {
        return compareValues(right.addedAt, left.addedAt)
    }
}
