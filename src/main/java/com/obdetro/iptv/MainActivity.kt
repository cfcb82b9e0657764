/*
 * Runs the whole Compose UI of this activity and handles navigation with a plain list of Screen
 * values. The activity makes the system bars transparent and sets RNXApp as its content. RNXApp
 * shows the top of that stack with a crossfade, and the local helpers resetTo, openTab, push and
 * back are what change it. Screens get callbacks, not the stack: play and openSeries first store
 * the chosen media or series id in state, then push Player or SeriesDetail, which read that state
 * back. Category filters and scroll states are kept here, so they survive switching tabs.
 */
package com.obdetro.iptv

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obdetro.iptv.data.model.CategoryIds
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.navigation.Screen
import com.obdetro.iptv.ui.screens.HomeScreen
import com.obdetro.iptv.ui.screens.LiveTvScreen
import com.obdetro.iptv.ui.screens.LoginScreen
import com.obdetro.iptv.ui.screens.MoviesScreen
import com.obdetro.iptv.ui.screens.MyListScreen
import com.obdetro.iptv.ui.screens.PlayerScreen
import com.obdetro.iptv.ui.screens.SearchScreen
import com.obdetro.iptv.ui.screens.SeriesDetailScreen
import com.obdetro.iptv.ui.screens.SeriesScreen
import com.obdetro.iptv.ui.screens.SettingsScreen
import com.obdetro.iptv.ui.screens.SplashScreen
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ✅ Edge-to-Edge (sistem barlarını koyu yap)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )

        // Everything after this call is drawn by RNXApp; the activity keeps no navigation state of
        // its own.
        setContent {
            RNXApp()
        }
    }
}

/**
 * Saves the stack as its list of route strings and rebuilds it through Screen.fromRoute, so order
 * and depth survive recreation.
 */
private val BackStackSaver = listSaver<SnapshotStateList<Screen>, String>(
    save = { stack -> stack.map { it.route } },
    restore = { routes ->
        mutableStateListOf<Screen>().apply {
            addAll(routes.map(Screen::fromRoute))
        }
    }
)

/**
 * Root composable: keeps a saveable back stack of screens and shows the topmost one.
 */
@Composable
fun RNXApp() {
    // Starts as [Splash] on a first launch; after recreation the saver restores the previous stack
    // instead.
    val backStack = rememberSaveable(saver = BackStackSaver) {
        mutableStateListOf<Screen>(Screen.Splash)
    }
    // The helpers never leave the stack empty, since back stops at one entry and the clearing
    // helpers add a screen right away; Home is only a fallback.
    val current = backStack.lastOrNull() ?: Screen.Home
    val scope = rememberCoroutineScope()
    // Plain remember, unlike the back stack: media and channel queue are lost on recreation while
    // the restored stack may still end in Player.
    val pendingMedia = remember { mutableStateOf<PlayableMedia?>(null) }
    val channelQueue = remember { mutableStateOf<List<Channel>>(emptyList()) }
    val selectedSeriesId = rememberSaveable { mutableStateOf<String?>(null) }
    val liveCategoryId = rememberSaveable { mutableStateOf(CategoryIds.ALL) }
    val movieCategoryId = rememberSaveable { mutableStateOf(CategoryIds.ALL) }
    val seriesCategoryId = rememberSaveable { mutableStateOf(CategoryIds.ALL) }
    val liveListState = rememberLazyListState()
    val moviesGridState = rememberLazyGridState()
    val seriesGridState = rememberLazyGridState()

    // Replaces the whole stack with one screen, so back has nothing to return to from it.
    fun resetTo(screen: Screen) {
        backStack.clear()
        backStack += screen
    }

    // Tabs always sit on top of Home: openTab(Movies) gives [Home, Movies], and openTab(Home)
    // gives just [Home].
    fun openTab(screen: Screen) {
        backStack.clear()
        backStack += Screen.Home
        if (screen != Screen.Home) backStack += screen
    }

    // Skips the push when that screen is already on top, so a double tap on Search leaves one
    // Search entry.
    fun push(screen: Screen) {
        if (backStack.lastOrNull() != screen) backStack += screen
    }

    // Never pops the last entry, which keeps the stack non-empty.
    fun back() {
        if (backStack.size > 1) backStack.removeAt(backStack.lastIndex)
    }

    // Media with a blank stream URL is ignored with no state change; otherwise media and queue are
    // stored before Player is pushed, because Player reads them from this state.
    fun play(media: PlayableMedia, queue: List<Channel>) {
        if (media.streamUrl.isBlank()) return
        pendingMedia.value = media
        channelQueue.value = queue
        push(Screen.Player)
    }

    fun openSeries(id: String) {
        selectedSeriesId.value = id
        push(Screen.SeriesDetail)
    }

    // Puts all three category filters back to ALL and scrolls all three lists to the top;
    // scrollToItem suspends, so the scrolls run in a coroutine.
    fun resetBrowsingState() {
        liveCategoryId.value = CategoryIds.ALL
        movieCategoryId.value = CategoryIds.ALL
        seriesCategoryId.value = CategoryIds.ALL
        scope.launch {
            liveListState.scrollToItem(0)
            moviesGridState.scrollToItem(0)
            seriesGridState.scrollToItem(0)
        }
    }

    // With a single entry left the handler is off, and back falls through to the system default.
    BackHandler(enabled = backStack.size > 1) { back() }

    // Leave Player / SeriesDetail when the state they need is missing (e.g. after process restore).
    LaunchedEffect(current, pendingMedia.value, selectedSeriesId.value) {
        val invalidPlayer = current == Screen.Player && pendingMedia.value == null
        val invalidSeries = current == Screen.SeriesDetail && selectedSeriesId.value == null
        if (invalidPlayer || invalidSeries) {
            // Pops when something lies underneath, otherwise replaces the lone screen with Home.
            // The effect runs again whenever the top screen, the media or the series id changes.
            if (backStack.size > 1) back() else resetTo(Screen.Home)
        }
    }

    // Crossfades over 180 ms each time the top screen changes.
    AnimatedContent(
        targetState = current,
        transitionSpec = { fadeIn(tween(180)) togetherWith fadeOut(tween(180)) },
        label = "ScreenTransition"
    ) { screen ->
        when (screen) {
            // Splash is swapped out by resetTo, so back never returns to it; the session decides
            // between Home and Login.
            Screen.Splash -> SplashScreen {
                resetTo(if (IPTVRepository.session.isLoggedIn) Screen.Home else Screen.Login)
            }

            Screen.Login -> LoginScreen {
                // A fresh login starts with default filters and every list at its top.
                resetBrowsingState()
                resetTo(Screen.Home)
            }

            // Picking a live category here sets the filter and scroll first, then opens Live TV
            // over Home.
            Screen.Home -> HomeScreen(
                onNavigateTab = ::openTab,
                onOpenSearch = { push(Screen.Search) },
                onOpenSettings = { push(Screen.Settings) },
                onPlay = ::play,
                onOpenSeries = ::openSeries,
                onOpenLiveCategory = { categoryId ->
                    liveCategoryId.value = categoryId
                    scope.launch { scrollLiveListToTop(liveListState) }
                    openTab(Screen.LiveTv)
                }
            )

            // This screen passes its own queue through ::play, as do Home, MyList and Search;
            // Movies and SeriesDetail always pass an empty queue.
            Screen.LiveTv -> LiveTvScreen(
                selectedCategory = liveCategoryId.value,
                onCategorySelected = { categoryId ->
                    liveCategoryId.value = categoryId
                    scope.launch { scrollLiveListToTop(liveListState) }
                },
                listState = liveListState,
                onPlay = ::play,
                onNavigateTab = ::openTab,
                onOpenSearch = { push(Screen.Search) },
                onOpenSettings = { push(Screen.Settings) }
            )

            Screen.Movies -> MoviesScreen(
                selectedCategory = movieCategoryId.value,
                onCategorySelected = { categoryId ->
                    movieCategoryId.value = categoryId
                    scope.launch { scrollMoviesGridToTop(moviesGridState) }
                },
                gridState = moviesGridState,
                onPlay = { media -> play(media, emptyList()) },
                onNavigateTab = ::openTab,
                onOpenSearch = { push(Screen.Search) },
                onOpenSettings = { push(Screen.Settings) }
            )

            Screen.Series -> SeriesScreen(
                selectedCategory = seriesCategoryId.value,
                onCategorySelected = { categoryId ->
                    seriesCategoryId.value = categoryId
                    scope.launch { scrollSeriesGridToTop(seriesGridState) }
                },
                gridState = seriesGridState,
                onOpenSeries = ::openSeries,
                onNavigateTab = ::openTab,
                onOpenSearch = { push(Screen.Search) },
                onOpenSettings = { push(Screen.Settings) }
            )

            // Shows nothing while the id is null; the effect above then leaves this screen.
            Screen.SeriesDetail -> selectedSeriesId.value?.let { seriesId ->
                SeriesDetailScreen(
                    seriesId = seriesId,
                    onBack = ::back,
                    onPlay = { media -> play(media, emptyList()) }
                )
            }

            Screen.MyList -> MyListScreen(
                onPlay = ::play,
                onOpenSeries = ::openSeries,
                onNavigateTab = ::openTab,
                onOpenSearch = { push(Screen.Search) },
                onOpenSettings = { push(Screen.Settings) }
            )

            Screen.Search -> SearchScreen(
                onBack = ::back,
                onPlay = ::play,
                onOpenSeries = ::openSeries
            )

            // Logging out leaves Login as the only entry; filters and scroll are reset on the next
            // login instead.
            Screen.Settings -> SettingsScreen(
                onBack = ::back,
                onOpenMyList = { openTab(Screen.MyList) },
                onLoggedOut = { resetTo(Screen.Login) }
            )

            // Switching media only replaces pendingMedia, so Player stays one stack entry and a
            // single back leaves it.
            Screen.Player -> pendingMedia.value?.let { media ->
                PlayerScreen(
                    media = media,
                    queue = channelQueue.value,
                    onBack = ::back,
                    onSwitchMedia = { pendingMedia.value = it }
                )
            }
        }
    }
}
