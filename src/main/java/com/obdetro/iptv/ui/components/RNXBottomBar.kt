/*
 * Builds the bottom navigation bar from BottomNavItem's entries in the order they are declared.
 * The item whose screen equals current is marked selected. The bar keeps no selection of its own;
 * it redraws from current each time and passes every tap to onNavigate.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.surfaceElevated
import com.obdetro.iptv.ui.theme.textMuted

/**
 * The five top-level tabs from [BottomNavItem]. Every tap is passed on, including a tap on the
 * current tab, which the caller may use to scroll back to the top.
 */
@Composable
fun RNXBottomBar(current: Screen, onNavigate: (Screen) -> Unit) {
    NavigationBar(containerColor = surfaceCard) {
        BottomNavItem.entries.forEach { item ->
            val label = stringResource(item.labelRes)
            NavigationBarItem(
                selected = current == item.screen,
                onClick = { onNavigate(item.screen) },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(label, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = accentCyan,
                    selectedTextColor = accentCyan,
                    indicatorColor = surfaceElevated,
                    unselectedIconColor = textMuted,
                    unselectedTextColor = textMuted,
                ),
            )
        }
    }
}
