/*
 * Click callback for a season tab that writes that season's number into the shared selected-season
 * state.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.runtime.MutableIntState

import com.obdetro.iptv.data.model.Season

/** Season-tab click: selects the tapped season. */
internal class SelectSeasonAction(
    private val item: Season,
    private val selectedSeason: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedSeason.intValue = item.number
    }
}
