/*
 * Draws one season as a labelled pill for a list index. Tapping the pill writes that season's
 * number into the shared selectedSeason state.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.ui.components.CategoryPill
import com.obdetro.iptv.ui.components.seasonLabel

internal class SeasonPickerItemContent(private val items: List<Season>, private val currentSeason: Season, private val selectedSeason: MutableState<Int>) {
  @Composable
  public operator fun invoke(receiver: LazyItemScope, index: Int): Unit {
    val s = items.get(index)
    // The highlight compares against currentSeason and does not read selectedSeason, so it changes
    // only when the caller supplies a different currentSeason.
    CategoryPill(seasonLabel(s), selected = s.number == currentSeason.number, onClick = { selectedSeason.value = s.number })
  }
}
