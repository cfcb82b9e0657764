/*
 * Plays live channels, movies and episodes end to end in MainActivity under Robolectric, against a
 * StandIn created for each test and closed after it. Shadow H.264 and AAC decoders are registered
 * before each test so ExoPlayer can build its renderers. play() moves the shadow system clock in
 * small steps so playback advances while the test waits. Checks read three sources: Compose
 * semantics for what the screen shows, server.log for what was requested, and the PlayerView found
 * in the view tree for the player's own state.
 */
package com.obdetro.iptv.player

import android.content.pm.ActivityInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obdetro.iptv.MainActivity
import com.obdetro.iptv.R
import com.obdetro.iptv.StandIn
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.IPTVRepository
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSystemClock

/**
 * ExperimentalTestApi covers performKeyInput and pressKey used below.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class PlayerTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A plain property, so the new instance JUnit makes for each test gives that test its own
     * StandIn, closed in tearDown.
     */
    private val standIn = StandIn()

    /** The device's decoders, as Robolectric's shadows: H.264 passed through, AAC decoded to silence. */
    @Before
    fun addDecoders() = listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC).forEach { mime ->
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
        // Only the video codec gets a colour format and a profile/level entry; the audio codec
        // advertises its MIME type alone.
        if (mime == MediaFormat.MIMETYPE_VIDEO_AVC) caps.setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel52 }))
        // Each codec is listed under the name test.<mime>, the same name its decoder is registered
        // with below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.$mime").setCapabilities(caps.build()).build())
        // Input and output buffers are 65_536 bytes each. Video input is copied through unchanged,
        // while each audio input is consumed whole and answered with 2048 zero bytes.
        ShadowMediaCodec.addDecoder("test.$mime", ShadowMediaCodec.CodecConfig(65_536, 65_536) { input, output ->
            if (mime == MediaFormat.MIMETYPE_VIDEO_AVC) output.put(input) else { output.put(ByteArray(2048)); input.position(input.limit()) }
        })
    }.also { MediaCodecUtil.clearDecoderInfoCache() } // media3 caches decoder lists from earlier tests

    @After
    fun tearDown() {
        // Runs after every test, so the next one starts logged out and with a fresh server.
        IPTVRepository.logout()
        standIn.close()
    }

    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)
    /**
     * substring = true also matches nodes whose text only contains the given string, as with the
     * EPG lines.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    private fun shownCd(cd: String) = compose.onAllNodesWithContentDescription(cd).fetchSemanticsNodes().isNotEmpty()
    /**
     * A text may appear in several nodes; only the first clickable one is tapped.
     */
    private fun click(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun clickCd(cd: String) = compose.onAllNodesWithContentDescription(cd).onFirst().performClick()
    private fun open(text: String) {
        // Scrolls the first scrollable container until the node exists, so rows below the fold can
        // be clicked.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        click(text)
    }
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    private fun key(key: Key) = compose.onAllNodes(isRoot()).onFirst().performKeyInput { pressKey(key) }
    /**
     * Reread on every access, so each check sees the requests logged so far. The log shows *** in
     * the two path segments after /live/ or /movie/.
     */
    private val serverLog get() = File(standIn.reports, "server.log").readLines()
    /**
     * Walks the view tree breadth first from decorView, one level per sequence item, and stops
     * when a level has no children; first() throws if no PlayerView is attached.
     */
    private val player get() = generateSequence(listOf<View>(compose.activity.window.decorView)) { level ->
        level.flatMap { v -> (v as? ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null }
    }.flatten().filterIsInstance<PlayerView>().first()

    /** ExoPlayer's clock is Robolectric's: it moves on in small steps while its threads work. */
    private fun play(ms: Long) {
        // play(500) takes 50 steps of 10 ms, sleeping 2 ms of real time after each so the player
        // threads can act on the new time; a remainder under 10 ms is dropped.
        repeat((ms / 10).toInt()) { ShadowSystemClock.advanceBy(Duration.ofMillis(10)); Thread.sleep(2) }
        // Then lets Compose settle, so the screen reflects the new state.
        compose.waitForIdle()
    }
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Real time bounds the wait at 20 s, and each round moves the player's clock on by 50 ms.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // Fails with "not seen: " plus the description once time is up.
            check(System.currentTimeMillis() < end) { "not seen: $what" }
            play(50)
        }
    }
    /**
     * The spaces on both sides make only that exact path count, not a longer one that shares its
     * start.
     */
    private fun requested(path: String) = waitFor(path) { serverLog.any { it.contains(" GET $path ") } }
    /** The controls hide while playing; a tap shows them again. */
    private fun controls() {
        // The back button's description is the sign that the controls are visible; a tap at the
        // middle of the left edge brings them back.
        if (!shownCd(str(R.string.cd_back))) compose.onAllNodes(isRoot()).onFirst().performTouchInput { click(centerLeft) }
        compose.waitForIdle()
    }

    private fun login(user: String = "tsuser", password: String = "ts-pass") {
        // The Result isn't checked; the Movies tab appearing is what shows the login worked.
        runBlocking { IPTVRepository.login(standIn.url, user, password, true) }
        compose.waitUntil(15_000) { shown(str(R.string.nav_movies)) }
    }

    @Test
    fun playsChannelsAndMoviesWithControlsKeysTracksAndFullscreen() {
        login()
        click(str(R.string.nav_live_tv))
        compose.waitUntil(15_000) { shown("Noticias 24") }
        click("Noticias 24")
        // The .ts path shows that this account's live format resolved to ts.
        requested("/live/***/***/101.ts")
        // Both EPG lines start with their label and a dot separator, so they are matched as
        // substrings.
        waitFor("EPG now/next") { shown("${str(R.string.epg_now)} · ", true) && shown("${str(R.string.epg_next)} · ", true) }
        // Next channel moves from 101 to 102, and ChannelUp then moves to 103; a new request
        // confirms each step.
        controls(); click(str(R.string.player_next_channel))
        requested("/live/***/***/102.ts")
        key(Key.ChannelUp)
        requested("/live/***/***/103.ts")
        controls(); clickCd(str(R.string.player_channels))
        // The first star in the channel list belongs to channel 101, the only key the favourites
        // set then holds.
        clickCd(str(R.string.cd_add_favorite))
        waitFor("favourite star") { shownCd(str(R.string.cd_remove_favorite)) }
        assertEquals(setOf("live:101"), IPTVRepository.userData.favorites.value)
        // Choosing a channel from the list plays it without leaving the player.
        click("Motor Extra")
        requested("/live/***/***/104.ts")
        // The player is captured before leaving, so its release can be checked once the view is
        // gone.
        val live = player.player as ExoPlayer
        back()
        // The channel list showing and the next-channel control gone mean the player screen has
        // closed.
        compose.waitUntil(15_000) { shown("Noticias 24") && !shown(str(R.string.player_next_channel)) }
        assertTrue(live.isReleased)

        click(str(R.string.nav_movies))
        compose.waitUntil(15_000) { shown("La Boda de Mi Primo") }
        click("La Boda de Mi Primo")
        requested("/movie/***/***/502.mkv")
        // MatroskaSeekFixDataSource reads the head with a Range request before ExoPlayer opens the file.
        assertTrue(serverLog.first { "502.mkv" in it }.endsWith(" 206"))
        // The pause button appears only once playback is running.
        waitFor("playing") { shownCd(str(R.string.player_pause)) }
        val movie = player.player!!
        controls(); clickCd(str(R.string.player_pause))
        // Checks ExoPlayer as well as the button, so the screen and the player agree.
        waitFor("paused") { shownCd(str(R.string.player_play)) && !movie.isPlaying }
        key(Key.DirectionCenter) // OK with the controls shown acts on play/pause and stays in the player
        waitFor("playing again") { movie.isPlaying && shownCd(str(R.string.player_pause)) }
        // Five seconds on the Compose clock lets the controls hide on their own.
        compose.mainClock.advanceTimeBy(5_000)
        assertFalse(shownCd(str(R.string.cd_back)))
        // With the controls hidden, OK brings them back.
        key(Key.DirectionCenter)
        assertTrue(shownCd(str(R.string.cd_back)))

        clickCd(str(R.string.player_tracks))
        compose.waitUntil(5_000) { shown(str(R.string.tracks_subtitles)) }
        // The subtitle row's label is built from track_number, so it is matched as a substring.
        compose.waitUntil(5_000) { shown(str(R.string.track_number, 1), true) }
        assertTrue(shown(str(R.string.tracks_audio)) && !shown(str(R.string.tracks_none))) // a heading over its audio rows
        click(str(R.string.tracks_off))
        // Off disables the whole text track type rather than choosing a track.
        assertTrue(C.TRACK_TYPE_TEXT in movie.trackSelectionParameters.disabledTrackTypes)
        back()
        compose.waitUntil(5_000) { !shown(str(R.string.tracks_subtitles)) }
        controls(); clickCd(str(R.string.player_aspect_ratio))
        compose.waitForIdle()
        // One press of the aspect control gives RESIZE_MODE_ZOOM.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.resizeMode)
        controls(); clickCd(str(R.string.player_fullscreen))
        compose.waitForIdle()
        // The bits for both system bars: fullscreen must clear both, and leaving must restore
        // both.
        val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        assertEquals(0, compose.activity.window.insetsController!!.requestedVisibleTypes and bars)
        // A single back leaves the player: the movie list, the orientation and the bars all
        // return, and the player is released.
        back()
        compose.waitUntil(15_000) { shown("Ultima Frontera") }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
        assertEquals(bars, compose.activity.window.insetsController!!.requestedVisibleTypes and bars)
        assertTrue((movie as ExoPlayer).isReleased)
    }

    /** The demo account offers m3u8, so its live channels play over HLS. */
    @Test
    fun playsAnM3u8LiveChannelFromItsPlaylistAndSegments() {
        // The demo account's formats lead to m3u8 for live channels, unlike tsuser.
        login("demo", "demo")
        click(str(R.string.nav_live_tv))
        compose.waitUntil(15_000) { shown("Noticias 24") }
        click("Noticias 24")
        requested("/live/***/***/101.m3u8")
        // A segment path has an underscore and a number after the channel id, and the line must
        // end with status 200.
        waitFor("a segment") { serverLog.any { Regex(" GET /live/\\*{3}/\\*{3}/101_\\d+\\.ts 200$").containsMatchIn(it) } }
        waitFor("playing") { shownCd(str(R.string.player_pause)) && player.player!!.isPlaying }
    }

    @Test
    fun leavingOrEndingSavesProgressAndAnEndedEpisodeQueuesTheNext() {
        login()
        // A title the server has since removed, resumed at 0:20 of 1:00: 404 with Retry; leaving keeps its entry.
        IPTVRepository.userData.saveProgress(WatchProgress("movie:999", MediaType.MOVIE, "999", "Gone Movie", "", "", "mp4",
            20_000, 60_000, System.currentTimeMillis(), false))
        // The saved entry shows on Home before any playback, so the hero's resume button points at
        // it.
        compose.waitUntil(15_000) { shown("Gone Movie") }
        click(str(R.string.action_continue)) // the Home hero's resume button
        waitFor("404") { shown(str(R.string.player_error_not_found)) }
        // The player keeps the resume position even though opening failed.
        assertEquals(20_000L, player.player!!.currentPosition)
        // Counts the 404 lines before Retry, so a new request can be told apart from the first.
        val failed = serverLog.count { it.endsWith("/999.mp4 404") }
        click(str(R.string.action_retry))
        waitFor("404 again") { serverLog.count { it.endsWith("/999.mp4 404") } > failed && shown(str(R.string.player_error_not_found)) }
        back()
        // 40 s were left of 60 s, shown as minutes_left with 1, because the failed playback left
        // the saved entry as it was.
        compose.waitUntil(15_000) { shown(str(R.string.minutes_left, 1), true) }
        IPTVRepository.userData.progress.value.getValue("movie:999").run { assertEquals(20_000L to 60_000L, positionMs to durationMs) }

        click(str(R.string.nav_series))
        compose.waitUntil(15_000) { shown("Costa Norte") }
        click("Costa Norte")
        // Season 1 lists three episodes.
        compose.waitUntil(15_000) { shown("Temporada 1 (3)") }
        open("La Llegada")
        waitFor("playing") { shownCd(str(R.string.player_pause)) }
        // Half a second of clock, so the position moves past zero.
        play(500)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED) // Home pressed: the system may end the process now
        // Progress is already saved while the activity is only started, before the player is left.
        IPTVRepository.userData.progress.value.getValue("episode:3011").run { assertTrue(positionMs > 0 && !finished) }
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        back()
        compose.waitUntil(15_000) { shown("Temporada 1 (3)") }
        // The duration, between 2_900 and 3_100 ms, shows the episode lasts about three seconds;
        // the position stays below that and the entry stays unfinished.
        IPTVRepository.userData.progress.value.getValue("episode:3011").run {
            assertTrue(positionMs in 1..2_999 && durationMs in 2_900..3_100 && !finished)
        }

        open("La Llegada")
        waitFor("playing") { shownCd(str(R.string.player_pause)) }
        // Skipping forward on a three-second episode reaches its end, which ends playback.
        controls(); clickCd(str(R.string.player_forward))
        // The up-next card counts down from 10 and names the next episode with episode_code(1, 2)
        // and its title.
        waitFor("up next") { shown(str(R.string.player_next_in, 10)) && shown("${str(R.string.episode_code, 1, 2)} · Marea Alta") }
        val progress = IPTVRepository.userData.progress.value
        // An ended episode is saved as finished, with its position set to its duration.
        progress.getValue("episode:3011").run { assertTrue(finished && positionMs == durationMs && durationMs > 0) }
        // The next episode is queued with upNext, which Home shows under up_next at the end of the
        // test.
        assertTrue(progress.getValue("episode:3012").upNext)
        // Cancel dismisses the up-next card before the player is left.
        click(str(R.string.action_cancel))
        back()
        compose.waitUntil(15_000) { shown("Temporada 1 (3)") }
        back()
        click(str(R.string.nav_home))
        compose.waitUntil(15_000) { shown(str(R.string.up_next), true) }
    }
}
