/*
 * Renders a horizontally scrolling row with one pill per season of the series details. Each pill
 * is marked selected when its season number matches the current season, and its click handler is a
 * SelectSeasonAction built from that season and the shared selected-number state.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.ui.components.CategoryPill
import com.obdetro.iptv.ui.components.seasonLabel

/** Item de lista com a fileira de pílulas de temporada — chamado dentro do
 * `item` de um `LazyListScope`. */
internal class SeasonRowItem(
    private val details: SeriesDetails,
    private val currentSeason: Season,
    private val selectedSeasonNumber: MutableIntState,
) {
    /**
     * Declared as an extension on LazyItemScope, so callers must invoke it with an item scope as
     * receiver.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Season numbers serve as item keys, so they must be unique within details.seasons.
            // The label appends the episode count, e.g. a season with 8 episodes ends in "(8)".
            items(details.seasons, key = { it.number }) { s ->
                CategoryPill(
                    label = "${seasonLabel(s)} (${s.episodes.size})",
                    selected = s.number == currentSeason.number,
                    onClick = SelectSeasonAction(s, selectedSeasonNumber),
                )
            }
        }
    }
}
