/*
 * Click handler object that opens a series by passing its id to onOpenSeries.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Series

internal class OpenFavoriteSeries(
    private val onOpenSeries: (String) -> Unit,
    private val item: Series,
) : () -> Unit {
    override fun invoke() {
        onOpenSeries(item.id)
    }
}
