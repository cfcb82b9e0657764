/*
 * Pairs each bottom navigation destination with its screen, a localized label resource and a
 * Material icon; entries come back from values() in the order they are declared here.
 */
package com.obdetro.iptv.ui.components

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.navigation.Screen

/**
 * labelRes holds a string resource id rather than text, so callers must resolve it, for example
 * with stringResource, to get the localized label.
 */
enum class BottomNavItem(val screen: Screen, @StringRes val labelRes: Int, val icon: ImageVector) {
    HOME(Screen.Home, R.string.nav_home, Icons.Default.Home),
    LIVE_TV(Screen.LiveTv, R.string.nav_live_tv, Icons.Default.Tv),
    MOVIES(Screen.Movies, R.string.nav_movies, Icons.Default.Movie),
    SERIES(Screen.Series, R.string.nav_series, Icons.Default.VideoLibrary),
    MY_LIST(Screen.MyList, R.string.nav_my_list, Icons.Default.Bookmark)
}
