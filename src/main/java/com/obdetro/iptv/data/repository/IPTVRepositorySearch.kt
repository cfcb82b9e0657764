/*
 * Filters the repository's channels, movies and series by a query, keeping items whose search key
 * contains every term, listing keys that start with the first term first, and capping each list at
 * limit.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.util.normalizedForSearch

internal fun IPTVRepository.searchResults(query: String, limit: Int): SearchResults {
    // Runs of spaces would leave empty pieces, and the blank filter drops them, so "a  b" gives
    // [a, b].
    val terms = query.normalizedForSearch().split(' ').filter(String::isNotBlank)
    // Without this return, all() over no terms is true and every item would match.
    if (terms.isEmpty()) return SearchResults()

    fun matches(key: String): Boolean = terms.all(key::contains)

    // Keys starting with the first term are listed before the other matches.
    fun rank(key: String): Int = if (key.startsWith(terms.first())) 0 else 1

    // Because sortedBy is stable, each rank keeps the source order, and take runs after sorting,
    // so prefix matches fill the limit first.
    return SearchResults(
        channels = channels.value
            .filter { matches(it.searchKey) }
            .sortedBy { rank(it.searchKey) }
            .take(limit),
        movies = movies.value
            .filter { matches(it.searchKey) }
            .sortedBy { rank(it.searchKey) }
            .take(limit),
        series = series.value
            .filter { matches(it.searchKey) }
            .sortedBy { rank(it.searchKey) }
            .take(limit),
    )
}
