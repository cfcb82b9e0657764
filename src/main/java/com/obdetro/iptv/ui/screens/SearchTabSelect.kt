/*
 * Click handler that writes its fixed index into the shared tab state, selecting that tab.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.runtime.MutableIntState

internal class SearchTabSelect(
    private val index: Int,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = index
    }
}
