/*
 * Renders the movies part of the search results inside one lazy list item. The header's action
 * writes TAB_MOVIES into the shared tab state. The row's cells are drawn by one MovieItemContent
 * built over the same truncated list that supplies keys and content types, so index i maps to the
 * same movie in all three. Because results.value is read during composition, a new SearchResults
 * value recomposes both the count and the row.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.repository.SearchResults
import com.obdetro.iptv.ui.components.SectionHeader

// Movies section of the search results: a header with a "see all" action and a row of at most 20 movies.
internal class SearchScreenMoviesItem(
    val tab: MutableIntState,
    val onPlay: (PlayableMedia, List<Channel>) -> Unit,
    val results: MutableState<SearchResults>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Column {
            // The title counts every matching movie, not only the shown ones: with 35 matches it
            // reads "(35)" while just 20 cards appear.
            SectionHeader(
                stringResource(
                    R.string.nav_movies
                ) + " (" + results.value.movies.size + ")",
                stringResource(
                    R.string.action_see_all
                ),
                {
                    // switch to the movies tab
                    tab.intValue = TAB_MOVIES
                }
            )
            LazyRow(
                contentPadding = PaddingValues(
                    horizontal = 16.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    12.dp
                )
            ) {
                // Fewer than 20 movies are all shown; an empty result gives zero cards.
                val list = results.value.movies.take(20)
                // Movie ids serve as item keys, so they must be unique within this list, since a
                // lazy row rejects duplicate keys.
                val movieKey = { movie: Movie -> movie.id }
                val itemContent = MovieItemContent(
                    list,
                    onPlay
                )
                // The default content type gives null for every movie, so all cells share one
                // type.
                items(
                    list.size,
                    ItemKeyLookup(movieKey, list),
                    ItemContentTypeLookup(ItemContentTypeDefault, list)
                ) { index ->
                    itemContent(this, index)
                }
            }
        }
    }
}
