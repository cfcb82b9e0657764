/*
 * Defines the app's navigation destinations, each with a fixed route string, and resolves route
 * strings back to destinations. isTopLevel marks five of them as top-level.
 */
package com.obdetro.iptv.ui.navigation

sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object Login : Screen("login")
    data object Home : Screen("home")
    data object LiveTv : Screen("live_tv")
    data object Movies : Screen("movies")
    data object Series : Screen("series")
    data object SeriesDetail : Screen("series_detail")
    data object MyList : Screen("my_list")
    data object Search : Screen("search")
    data object Settings : Screen("settings")
    data object Player : Screen("player")

    fun isTopLevel(): Boolean = when (this) {
        Home, LiveTv, Movies, Series, MyList -> true
        else -> false
    }

    companion object {
        /**
         * Home has no branch of its own because the else branch covers it, so an unknown route
         * also resolves to Home instead of failing.
         */
        fun fromRoute(route: String): Screen = when (route) {
            Splash.route -> Splash
            Login.route -> Login
            LiveTv.route -> LiveTv
            Movies.route -> Movies
            Series.route -> Series
            SeriesDetail.route -> SeriesDetail
            MyList.route -> MyList
            Search.route -> Search
            Settings.route -> Settings
            Player.route -> Player
            else -> Home
        }
    }
}
