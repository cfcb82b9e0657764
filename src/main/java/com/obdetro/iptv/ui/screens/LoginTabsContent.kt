/*
 * Draws the login mode tabs. Each tab's list index is the value it writes to the shared mode
 * state, and TabLabel reads that same state to bold the selected tab.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.AppException

@Composable
internal fun LoginTabsContent(
    mode: MutableIntState,
    error: MutableState<AppException?>,
) {
        listOf(
            R.string.login_tab_xtream,
            R.string.login_tab_demo,
        ).forEachIndexed { i, labelRes ->
            Tab(
                selected = mode.intValue == i,
                onClick = {
                    mode.intValue = i
                    error.value = null
                },
                text = { TabLabel(labelRes, i, mode) },
            )
        }
}
