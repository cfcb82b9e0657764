/*
 * Shows the logo, the slogan and a loading line, centred on the deep background, then calls
 * onFinished after a fixed delay. The effect starts once when the screen enters composition.
 * rememberUpdatedState lets the delayed call reach the newest callback without restarting the
 * timer. If the screen leaves composition before the delay ends, the coroutine is cancelled and
 * onFinished is not called.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * The delay is 1.5 seconds.
 */
private const val SPLASH_DURATION_MS = 1_500L

/** Logo, slogan and a loading line; calls [onFinished] once after a short delay. */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // If the caller passes a new lambda during the delay, the later one is called, and the wait
    // does not start over.
    val latestOnFinished by rememberUpdatedState(onFinished)
    // The Unit key means the timer runs once per entry into composition; recompositions do not
    // restart it.
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        latestOnFinished()
    }
    Column(
        Modifier.fillMaxSize().background(deepBackground),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.ic_rnx_logo), stringResource(R.string.app_name), Modifier.size(160.dp))
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.slogan), color = textSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(36.dp))
        // This is the text RunApp waits to vanish before it reads the screen.
        Text(stringResource(R.string.loading_entertainment), color = textMuted, fontSize = 12.sp)
    }
}
