/*
 * Runs a full-screen media player for live channels, movies and series episodes on one ExoPlayer
 * that lives as long as the screen. Each new media is loaded into that same player; the media it
 * replaces has its position saved first, and the new one starts at a saved position when that is
 * resumable. Compose state, polling effects and player callbacks drive the overlays: the top bar,
 * the centre transport buttons, the seek bar or live EPG strip, the resume chip, the up-next
 * countdown, the error card and the side panels. Remote keys, taps and lifecycle pauses all feed
 * the same shared state, and progress is saved on switch, on pause, on end and on release.
 */
package com.obdetro.iptv.ui.screens

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Channel
import com.obdetro.iptv.data.model.EpgProgram
import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.player.MatroskaSeekFixDataSource
import com.obdetro.iptv.ui.components.TrackSelectionSheet
import com.obdetro.iptv.ui.components.episodeCode
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.liveRed
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import kotlinx.coroutines.delay
import java.text.DateFormat
import java.util.Date

/**
 * Which side panel is open; the screen keeps null when none is. CHANNELS and EPISODES render as a
 * list on the right, TRACKS as the track selection sheet.
 */
private enum class PlayerPanel { CHANNELS, EPISODES, TRACKS }

/**
 * Idle time before the overlay hides while playing with no panel open; every interaction restarts
 * it.
 */
private const val CONTROLS_TIMEOUT_MS = 4_000L
/**
 * How long the "resumed from" chip with its start-over button stays on screen.
 */
private const val RESUME_OFFER_MS = 8_000L
/**
 * Step for the rewind and forward buttons and the seek keys: ten seconds each way.
 */
internal const val SEEK_STEP_MS = 10_000L
/**
 * Seconds counted down before the queued next episode starts by itself.
 */
private const val UP_NEXT_SECONDS = 10

/**
 * Aspect modes cycled by the resize button, indexed by resizeIndex; the index starts at 0, so
 * playback opens in FIT.
 */
private val RESIZE_MODES = intArrayOf(
    AspectRatioFrameLayout.RESIZE_MODE_FIT,
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    AspectRatioFrameLayout.RESIZE_MODE_FILL,
)

/** Shows the controls and restarts their hide timer. */
internal fun showControls(controlsVisible: MutableState<Boolean>, lastInteraction: MutableLongState) {
    // Touching lastInteraction changes a key of the hide-timer effect, which cancels its pending
    // delay and starts a fresh one.
    controlsVisible.value = true
    lastInteraction.longValue = System.currentTimeMillis()
}

/**
 * Message for a playback error by cause: an HTTP status anywhere in the cause chain (401/403,
 * 404, 5xx), else the error code's group (2xxx I/O, 3xxx parsing, 4xxx decoding).
 */
@OptIn(UnstableApi::class)
@StringRes
internal fun playerErrorMessageRes(error: PlaybackException): Int {
    // Walks the error and each of its causes in turn, keeps the first one
    // InvalidResponseCodeFilter accepts, and reads its HTTP status; code stays null when no such
    // cause exists.
    val code = (generateSequence<Throwable>(error) { it.cause }.firstOrNull(InvalidResponseCodeFilter)
        as HttpDataSource.InvalidResponseCodeException?)?.responseCode
    // HTTP status wins over the error-code group. For example, a 503 from the server maps to the
    // server message even though its errorCode is also in the I/O range.
    return when {
        code == 401 || code == 403 -> R.string.player_error_forbidden
        code == 404 -> R.string.player_error_not_found
        // The null check comes first because a null code can never fall in 500..599.
        code != null && code in 500..599 -> R.string.player_error_server
        error.errorCode in 2000..2999 -> R.string.player_error_network
        // Parsing (3xxx) and decoding (4xxx) failures share one format message.
        error.errorCode in 3000..4999 -> R.string.player_error_format
        else -> R.string.player_error_generic
    }
}

/** The progress entry saved for this media. */
internal fun PlayableMedia.toWatchProgress(positionMs: Long, durationMs: Long, finished: Boolean, upNext: Boolean = false) =
    WatchProgress(
        key = progressKey, type = type, itemId = itemId, title = title, subtitle = subtitle,
        posterUrl = posterUrl, containerExtension = containerExtension, positionMs = positionMs,
        durationMs = durationMs, updatedAt = System.currentTimeMillis(), finished = finished,
        seriesId = seriesId, seriesTitle = seriesTitle, seasonNumber = seasonNumber,
        episodeNumber = episodeNumber, upNext = upNext,
    )

/**
 * Truncates to whole seconds and clamps negatives to 0. For example, 3,725,000 ms gives "1:02:05",
 * 65,000 ms gives "1:05", and -500 ms gives "0:00".
 */
private fun formatTime(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    // The hour field appears only from 3600 s upward, so shorter items show minutes without zero
    // padding.
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

@OptIn(UnstableApi::class, ExperimentalComposeUiApi::class)
@Composable
fun PlayerScreen(
    media: PlayableMedia,
    queue: List<Channel>,
    onBack: () -> Unit,
    onSwitchMedia: (PlayableMedia) -> Unit,
) {
    // Window and orientation changes need an Activity; this walks the wrapper chain to find one.
    val context = LocalContext.current
    // Follows baseContext through ContextWrapper layers and takes the first Activity; it stays
    // null when none is found, and the fullscreen effect then skips all window calls.
    val activity = remember(context) {
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
    }
    val userData = IPTVRepository.userData
    val isLive = media.type == MediaType.LIVE
    // Built once with no key, so switching media reuses this player through setMediaItem. Streams
    // are read over the repository's OkHttp client and user agent, wrapped in
    // MatroskaSeekFixDataSource.Factory.
    val exoPlayer = remember {
        val upstream = OkHttpDataSource.Factory(IPTVRepository.playerHttpClient).setUserAgent(IPTVRepository.userAgent)
        val dataSources = MatroskaSeekFixDataSource.Factory(upstream, IPTVRepository.playerHttpClient, IPTVRepository.userAgent)
        ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(dataSources)).build()
    }

    val isPlaying = remember { mutableStateOf(false) }
    // Starts true so the spinner shows until PlayerListener reports the first state.
    val isBuffering = remember { mutableStateOf(true) }
    val playbackError = remember { mutableStateOf<PlaybackException?>(null) }
    val durationMs = remember { mutableLongStateOf(0L) }
    val controlsVisible = remember { mutableStateOf(true) }
    val lastInteraction = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The media currently loaded into the player. It is set only after the previous one is saved,
    // so saves always target what was actually playing.
    val loaded = remember { mutableStateOf<PlayableMedia?>(null) }
    var positionMs by remember { mutableLongStateOf(0L) }
    // Non-zero only while the resume chip is visible; it holds the position playback restarted
    // from.
    var resumedFromMs by remember { mutableLongStateOf(0L) }
    var upNext by remember { mutableStateOf<Episode?>(null) }
    var countdown by remember { mutableIntStateOf(UP_NEXT_SECONDS) }
    var panel by remember { mutableStateOf<PlayerPanel?>(null) }
    // Saveable, so fullscreen survives recreation such as the rotation this mode itself requests.
    var immersive by rememberSaveable { mutableStateOf(false) }
    var resizeIndex by remember { mutableIntStateOf(0) }
    // Season shown in the episodes panel: the playing episode's until another is picked.
    val episodeSeason = remember(media) { mutableStateOf(media.seasonNumber ?: -1) }
    // Favorites feed the channel panel and progress feeds the episode panel; both recompose when
    // the store changes.
    val favorites by userData.favorites.collectAsState()
    val progress by userData.progress.collectAsState()
    // Series details load only for media with a seriesId. They stay null for other media or when
    // the fetch fails, which hides the episodes button and the episode navigation.
    val details by produceState<SeriesDetails?>(null, media.seriesId) {
        value = media.seriesId?.let { IPTVRepository.getSeriesDetails(it).getOrNull() }
    }
    // Reset to null on every key change so a new channel shows "loading" instead of the last
    // channel's guide; non-live media never fetch one.
    val epg by produceState<List<EpgProgram>?>(null, media.itemId, isLive) {
        value = null
        if (isLive) value = IPTVRepository.getShortEpg(media.itemId)
    }

    // Movies and episodes only; an ended item counts as finished at its full length.
    fun saveProgress(m: PlayableMedia, finished: Boolean) {
        // Live streams have no position to resume, so nothing is saved for them.
        if (m.type == MediaType.LIVE) return
        // Duration falls back in order: the player's own value when known and positive, then the
        // last reported duration, then the previously stored entry, then 0.
        val duration = exoPlayer.duration.takeIf { it != C.TIME_UNSET && it > 0L } ?: durationMs.longValue.takeIf { it > 0L }
            ?: userData.progress.value[m.progressKey]?.durationMs ?: 0L
        // An ended item is saved at its full length. For example, with duration 1,800,000 its
        // position becomes 1,800,000 even if currentPosition lags. Without a known duration the
        // real position is kept.
        val ended = finished || exoPlayer.playbackState == Player.STATE_ENDED
        userData.saveProgress(m.toWatchProgress(if (ended && duration > 0L) duration else exoPlayer.currentPosition, duration, ended))
    }
    // Effects registered once call this through State, so they always save whatever media is
    // loaded now, never the one from their first composition.
    val latestSave = rememberUpdatedState<(Boolean) -> Unit> { finished -> loaded.value?.let { saveProgress(it, finished) } }

    val d = details
    // It is -1 when the playing item is not in the queue; the wraparound below still lands on a
    // valid channel.
    val queueIndex = queue.indexOfFirst { it.id == media.itemId }
    val nextEpisode = d?.nextEpisode(media.itemId)
    val previousEpisode = d?.previousEpisode(media.itemId)
    val playNext: (() -> Unit)? = when {
        // Wraps with mod. With 3 channels at index 2, the next one is index 0; at index -1 it
        // becomes index 0. A queue of one channel gives no next action.
        isLive -> if (queue.size > 1) ({ onSwitchMedia(queue[(queueIndex + 1).mod(queue.size)].toPlayable()) }) else null
        nextEpisode != null -> ({ onSwitchMedia(nextEpisode.toPlayable(d.series)) })
        else -> null
    }
    val playPrevious: (() -> Unit)? = when {
        // Clamping -1 to 0 before subtracting makes "previous" from an unknown channel go to the
        // last one. With 3 channels at index 0, (0 - 1).mod(3) = 2.
        isLive -> if (queue.size > 1) ({ onSwitchMedia(queue[(queueIndex.coerceAtLeast(0) - 1).mod(queue.size)].toPlayable()) }) else null
        previousEpisode != null -> ({ onSwitchMedia(previousEpisode.toPlayable(d.series)) })
        else -> null
    }
    // Media3's helper plays or pauses depending on the player's state; the controls stay up and
    // their timer restarts.
    val togglePlay: () -> Unit = {
        Util.handlePlayPauseButtonAction(exoPlayer)
        showControls(controlsVisible, lastInteraction)
    }
    // Clamps at the start, so rewinding 10 s from 4 s seeks to 0. positionMs is set at once so the
    // slider doesn't wait for the 500 ms poll.
    val seekBy: (Long) -> Unit = { delta ->
        exoPlayer.seekTo((exoPlayer.currentPosition + delta).coerceAtLeast(0L))
        positionMs = exoPlayer.currentPosition
        showControls(controlsVisible, lastInteraction)
    }

    // An ended episode is saved as finished and its successor is queued up next with a countdown.
    val latestOnEnded = rememberUpdatedState<() -> Unit> {
        // The finished item is saved before anything is queued, so its entry is marked finished
        // even if the countdown is cancelled.
        latestSave.value(true)
        if (nextEpisode != null) {
            // Stores the next episode at position 0, flagged upNext, with a duration taken from
            // its listed seconds; 2,700 s becomes 2,700,000 ms.
            userData.saveProgress(nextEpisode.toPlayable(d.series).toWatchProgress(0L, nextEpisode.durationSecs * 1000L, false, upNext = true))
            // Reset before upNext is set, because the countdown effect starts as soon as upNext
            // changes.
            countdown = UP_NEXT_SECONDS
            upNext = nextEpisode
        } else {
            // With no successor, the overlay comes back so the user can leave or pick something.
            showControls(controlsVisible, lastInteraction)
        }
    }
    // Created once; it gets the shared state holders plus latestOnEnded as State, so the
    // end-of-media callback always runs the current closure.
    val listener = remember {
        PlayerListener(isPlaying, exoPlayer, isBuffering, playbackError, durationMs, latestOnEnded, controlsVisible)
    }
    // Keyed on a player that never changes, so the listener is added once; the result of
    // PlayerReleaseEffect becomes this effect's disposal, and it gets latestSave.
    DisposableEffect(exoPlayer) {
        exoPlayer.addListener(listener)
        PlayerReleaseEffect(exoPlayer, listener, latestSave)
    }

    // A new media saves the one it replaces, then starts at its saved position when resumable.
    LaunchedEffect(media) {
        // Must run while loaded still holds the previous media; on first composition it is null,
        // so nothing is saved.
        latestSave.value(false)
        loaded.value = media
        upNext = null
        panel = null
        playbackError.value = null
        durationMs.longValue = 0L
        // Resume only for non-live entries that are unfinished and at least MIN_RESUME_MS in;
        // anything else starts from 0.
        val saved = userData.progress.value[media.progressKey]
            ?.takeIf { !isLive && !it.finished && it.positionMs >= UserDataStore.MIN_RESUME_MS }
        resumedFromMs = saved?.positionMs ?: 0L
        // The start position goes in with the item, so playback opens there instead of seeking
        // after it starts.
        exoPlayer.setMediaItem(MediaItem.fromUri(media.streamUrl), resumedFromMs)
        exoPlayer.prepare()
        exoPlayer.play()
        showControls(controlsVisible, lastInteraction)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Recorded at pause, so only a stream that was playing or about to play restarts on
        // resume; a user-paused item stays paused.
        var resumeOnStart = false
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                resumeOnStart = exoPlayer.playWhenReady
                exoPlayer.pause()
                latestSave.value(false) // a process ended in the background keeps its position
            }
            if (event == Lifecycle.Event.ON_RESUME && resumeOnStart) exoPlayer.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // ObserverRemovalEffect's result is this effect's disposal; it gets the owner and observer
        // that were added.
        ObserverRemovalEffect(lifecycleOwner, observer)
    }

    // Re-runs on every toggle. It hides the system bars and locks to sensor landscape in
    // fullscreen, and otherwise shows the bars and frees orientation.
    DisposableEffect(immersive) {
        activity?.window?.let { window ->
            val insets = WindowCompat.getInsetsController(window, window.decorView)
            if (immersive) {
                // Hidden bars can still be revealed briefly by a swipe without leaving fullscreen.
                insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                insets.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                insets.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        activity?.requestedOrientation =
            if (immersive) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Nothing is undone when immersive changes; the effect keyed on activity below gets its
        // disposal from ExitFullscreenDisposable.
        EmptyDisposableEffect()
    }
    DisposableEffect(activity) { ExitFullscreenDisposable(activity) }

    // Any key change cancels the pending delay, so each interaction, pause or panel change
    // restarts the 4 s countdown.
    LaunchedEffect(controlsVisible.value, lastInteraction.longValue, isPlaying.value, panel) {
        // Controls never auto-hide while paused or while a panel is open.
        if (controlsVisible.value && isPlaying.value && panel == null) {
            delay(CONTROLS_TIMEOUT_MS)
            controlsVisible.value = false
        }
    }
    // Polls the position twice a second only while the overlay shows, since nothing else reads
    // positionMs while it is hidden; a new media restarts the loop.
    LaunchedEffect(controlsVisible.value, media) {
        while (controlsVisible.value) {
            positionMs = exoPlayer.currentPosition
            delay(500)
        }
    }
    // Keyed on the value itself, so starting over (setting 0) ends the wait; otherwise the chip
    // clears after 8 s.
    LaunchedEffect(resumedFromMs) {
        if (resumedFromMs > 0L) {
            delay(RESUME_OFFER_MS)
            resumedFromMs = 0L
        }
    }
    // Setting upNext to null cancels this coroutine mid-countdown, which is how the cancel button
    // stops the switch.
    LaunchedEffect(upNext) {
        val episode = upNext ?: return@LaunchedEffect
        while (countdown > 0) {
            delay(1_000)
            countdown--
        }
        // Reaching 0 switches to the episode; this needs series details, which exist whenever an
        // episode was queued.
        d?.let { onSwitchMedia(episode.toPlayable(it.series)) }
    }
    // Only claims Back while a panel is open, so the first press closes the panel and later
    // presses reach the outer handlers.
    BackHandler(enabled = panel != null) { panel = null }

    val focusRequester = remember { FocusRequester() }
    val playPauseFocus = remember { FocusRequester() }
    // Focus goes back to the player box when the controls show or hide, so keys keep reaching keyHandler.
    LaunchedEffect(controlsVisible.value) { focusRequester.requestFocus() }
    // Rebuilt on each composition, so it always holds the current navigation lambdas and live
    // flag.
    val keyHandler = PlayerKeyHandler(togglePlay, exoPlayer, seekBy, playNext, playPrevious, isLive, lastInteraction, controlsVisible)

    // onPreviewKeyEvent sees keys before focused children. The enter property sends focus into the
    // controls at the play/pause button.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusProperties { enter = { playPauseFocus } }
            .onPreviewKeyEvent { keyHandler(it) }
            .focusable()
            .pointerInput(Unit) {
                // A tap hides visible controls at once; otherwise it shows them and restarts the
                // timer.
                detectTapGestures {
                    if (controlsVisible.value) controlsVisible.value = false else showControls(controlsVisible, lastInteraction)
                }
            },
    ) {
        // The built-in controller is off because all controls are composed here; update re-applies
        // the resize mode whenever resizeIndex changes.
        AndroidView(
            factory = { PlayerView(it).apply { useController = false; player = exoPlayer } },
            update = { it.resizeMode = RESIZE_MODES[resizeIndex] },
            modifier = Modifier.fillMaxSize(),
        )
        // The spinner gives way to the error card so the two never overlap.
        if (isBuffering.value && playbackError.value == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = accentCyan)
        }

        if (controlsVisible.value) {
            Row(
                Modifier.fillMaxWidth().align(Alignment.TopCenter)
                    .background(Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent)))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back), tint = Color.White)
                }
                Column(Modifier.weight(1f)) {
                    Text(media.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The code appears only when both season and episode numbers exist; a blank
                    // subtitle is dropped, and the parts are joined with " · ".
                    val code = media.seasonNumber?.let { s -> media.episodeNumber?.let { e -> episodeCode(s, e) } }
                    val subtitle = listOfNotNull(code, media.subtitle.takeIf { it.isNotBlank() }).joinToString(" · ")
                    if (subtitle.isNotEmpty()) Text(subtitle, color = textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The channel list needs a live item and a non-empty queue; the episode list needs
                // loaded series details.
                if (isLive && queue.isNotEmpty()) IconButton(onClick = { panel = PlayerPanel.CHANNELS }, content = ComposableSingletonsPlayerScreen.channelsIcon)
                if (d != null) IconButton(onClick = { panel = PlayerPanel.EPISODES }, content = ComposableSingletonsPlayerScreen.episodesIcon)
                IconButton(onClick = { panel = PlayerPanel.TRACKS }, content = ComposableSingletonsPlayerScreen.tracksIcon)
                // Cycles 0 → 1 → 2 → 0 through RESIZE_MODES.
                IconButton(onClick = { resizeIndex = (resizeIndex + 1) % RESIZE_MODES.size }, content = ComposableSingletonsPlayerScreen.aspectRatioIcon)
                IconButton(onClick = { immersive = !immersive }) { PlayerFullscreenIcon(immersive) }
            }

            // Previous shows whenever an action exists. Seek buttons are for on-demand media only;
            // live uses the next-channel text button at the bottom instead of the skip icon.
            Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
                if (playPrevious != null) {
                    ControlButton(Icons.Default.SkipPrevious, stringResource(if (isLive) R.string.player_previous_channel else R.string.player_previous_episode), playPrevious)
                }
                if (!isLive) ControlButton(Icons.Default.Replay10, stringResource(R.string.player_rewind)) { seekBy(-SEEK_STEP_MS) }
                // OK on the remote enters the controls here (focusProperties.enter above).
                Box(Modifier.focusRequester(playPauseFocus)) {
                    ControlButton(
                        if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                        stringResource(if (isPlaying.value) R.string.player_pause else R.string.player_play),
                        togglePlay,
                    )
                }
                if (!isLive) ControlButton(Icons.Default.Forward10, stringResource(R.string.player_forward)) { seekBy(SEEK_STEP_MS) }
                if (!isLive && playNext != null) ControlButton(Icons.Default.SkipNext, stringResource(R.string.player_next_episode), playNext)
            }

            Column(
                Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000))))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // Live media show a badge and the guide; on-demand media show the seek bar and
                // times.
                if (isLive) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.live_badge), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.background(liveRed, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                        Spacer(Modifier.width(12.dp))
                        EpgNowNext(epg, Modifier.weight(1f))
                        if (playNext != null) TextButton(onClick = playNext, content = ComposableSingletonsPlayerScreen.nextChannelLabel)
                    }
                } else {
                    // The slider maps position to a fraction. For example, 30,000 of 120,000 ms
                    // gives 0.25, clamped to 0..1. It is disabled until a duration is known,
                    // because a fraction of 0 can't be seeked.
                    val duration = durationMs.longValue
                    Slider(
                        value = if (duration > 0L) (positionMs.toFloat() / duration).coerceIn(0f, 1f) else 0f,
                        onValueChange = { f ->
                            exoPlayer.seekTo((f * duration).toLong())
                            positionMs = exoPlayer.currentPosition
                            showControls(controlsVisible, lastInteraction)
                        },
                        enabled = duration > 0L,
                        colors = SliderDefaults.colors(thumbColor = accentCyan, activeTrackColor = accentCyan),
                    )
                    Row {
                        // Both labels use formatTime, so a 0 duration shows "0:00".
                        Text(formatTime(positionMs), color = Color.White, fontSize = 12.sp)
                        Spacer(Modifier.weight(1f))
                        Text(formatTime(duration), color = textSecondary, fontSize = 12.sp)
                    }
                }
            }
        }

        // Hidden while the error card shows, so only one overlay offers an action at a time.
        if (resumedFromMs > 0L && playbackError.value == null) {
            Row(
                Modifier.align(Alignment.BottomStart).padding(start = 16.dp, bottom = 96.dp)
                    .background(Color(0xCC000000), RoundedCornerShape(8.dp)).padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.player_resumed_from, formatTime(resumedFromMs)), color = Color.White, fontSize = 12.sp)
                // Seeks to the start and clears the value, which also ends the effect's wait.
                TextButton(onClick = { exoPlayer.seekTo(0L); resumedFromMs = 0L }, content = ComposableSingletonsPlayerScreen.startOverLabel)
            }
        }

        // Stays up until the countdown switches media or cancel clears upNext; the count shown is
        // the current countdown value.
        upNext?.let { episode ->
            Column(
                Modifier.align(Alignment.BottomEnd).padding(16.dp).width(300.dp)
                    .background(surfaceCard, RoundedCornerShape(12.dp)).padding(16.dp),
            ) {
                Text(stringResource(R.string.player_next_in, countdown), color = accentCyan, fontSize = 12.sp)
                Text(
                    "${episodeCode(episode.seasonNumber, episode.number)} · ${episode.title}",
                    color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Switches immediately; the countdown effect ends when the next media's
                    // LaunchedEffect clears upNext.
                    Button(onClick = { d?.let { onSwitchMedia(episode.toPlayable(it.series)) } }, content = ComposableSingletonsPlayerScreen.playNowLabel)
                    TextButton(onClick = { upNext = null }, content = ComposableSingletonsPlayerScreen.cancelLabel)
                }
            }
        }

        playbackError.value?.let { error ->
            Column(
                Modifier.align(Alignment.Center).padding(24.dp)
                    .background(Color(0xCC000000), RoundedCornerShape(12.dp)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(Icons.Default.ErrorOutline, null, tint = liveRed, modifier = Modifier.size(40.dp))
                Text(
                    stringResource(playerErrorMessageRes(error)), color = Color.White, textAlign = TextAlign.Center,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
                // Clears the error before preparing again, so the spinner can show while the same
                // item reloads.
                Button(onClick = {
                    playbackError.value = null
                    exoPlayer.prepare()
                    exoPlayer.play()
                }, content = ComposableSingletonsPlayerScreen.retryLabel)
            }
        }

        // Both lists share one right-hand column; the episode list needs series details.
        if (panel == PlayerPanel.CHANNELS || panel == PlayerPanel.EPISODES) {
            LazyColumn(
                Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(360.dp).background(surfaceCard),
                contentPadding = PaddingValues(vertical = 12.dp),
            ) {
                if (panel == PlayerPanel.CHANNELS) {
                    item(content = ComposableSingletonsPlayerScreen.channelsHeader)
                    items(
                        count = queue.size,
                        key = ChannelPickerKeyLambda({ it.id }, queue),
                        contentType = ChannelPickerContentTypeLambda(ChannelPickerNullType, queue),
                    ) { index ->
                        ChannelPickerItemContent(queue, favorites, media.itemId) { onSwitchMedia(it.toPlayable()) }(this, index)
                    }
                } else if (d != null) {
                    // Shows the picked season; when it is missing, as with -1 for a non-episode,
                    // it falls back to the first season; no seasons means no rows.
                    val season = d.seasons.firstOrNull { it.number == episodeSeason.value } ?: d.seasons.firstOrNull()
                    if (season != null) {
                        // The season row gets the shared episodeSeason state, so picking a season
                        // there recomposes this list.
                        item { SeasonRowContent(d, season, episodeSeason)(this) }
                        val episodes = season.episodes
                        items(
                            count = episodes.size,
                            key = EpisodePickerKeyLambda({ it.id }, episodes),
                            contentType = EpisodePickerContentTypeLambda(EpisodePickerNullType, episodes),
                        ) { index ->
                            EpisodePickerItemContent(episodes, progress, media.itemId) { onSwitchMedia(it.toPlayable(d.series)) }(this, index)
                        }
                    }
                }
            }
        }
        // The sheet closes by clearing panel, which also lets the hide timer resume.
        if (panel == PlayerPanel.TRACKS) TrackSelectionSheet(exoPlayer) { panel = null }
    }
}

@Composable
private fun ControlButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    // A 56 dp translucent circle behind a 32 dp icon; the label serves as its content description.
    IconButton(onClick = onClick, modifier = Modifier.size(56.dp).background(Color(0x66000000), CircleShape)) {
        Icon(icon, label, tint = Color.White, modifier = Modifier.size(32.dp))
    }
}

/** Now and next programme titles of the live channel, with their start times. */
@Composable
private fun EpgNowNext(epg: List<EpgProgram>?, modifier: Modifier) {
    // Null means the guide is still loading and an empty list means the channel has none; each
    // state gets its own muted message.
    Column(modifier) {
        when {
            epg == null -> Text(stringResource(R.string.epg_loading), color = textMuted, fontSize = 12.sp)
            epg.isEmpty() -> Text(stringResource(R.string.epg_unavailable), color = textMuted, fontSize = 12.sp)
            else -> {
                val now = System.currentTimeMillis()
                // Finds the programme covering now. When none does, index -1 is clamped to 0, so
                // the first entry is shown as "now".
                val index = epg.indexOfFirst { now >= it.startMillis && now < it.endMillis }.coerceAtLeast(0)
                val time = DateFormat.getTimeInstance(DateFormat.SHORT)
                // "Next" is simply the following entry; it is left out when "now" is the last one.
                listOfNotNull(
                    epg.getOrNull(index)?.let { R.string.epg_now to it },
                    epg.getOrNull(index + 1)?.let { R.string.epg_next to it },
                ).forEach { (label, program) ->
                    Text(
                        "${stringResource(label)} · ${time.format(Date(program.startMillis))} ${program.title}",
                        color = if (label == R.string.epg_now) Color.White else textSecondary,
                        fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
