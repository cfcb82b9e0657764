/*
 * Shows a modal dialog that runs a two-step network test on demand and displays its results. All
 * state lives in remembered values inside SpeedTestDialog: a phase, the latest speed, and nullable
 * ping and jitter figures. Pressing the button launches a coroutine that resets those values and
 * moves the phase to PING. It reduces the ping samples from SpeedTester to an average and a
 * jitter, then moves to DOWNLOAD and streams speed updates into the readout until DONE. Every
 * text, colour and the button's enabled state are recomputed from these values on recomposition,
 * and Metric draws each label and value pair.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.accentBlue
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.goldStar
import com.obdetro.iptv.ui.theme.liveRed
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.surfaceElevated
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import kotlin.math.abs

// Speed test dialog. Measures latency, jitter and download speed (see SpeedTester) and maps the
// speed to a hint on which stream quality the connection can carry.
@Composable
fun SpeedTestDialog(onDismiss: () -> Unit) {
    // The coroutine scope is tied to this composable, so a test still running when the dialog
    // leaves composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // All four values are remembered per dialog instance, so closing and reopening the dialog
    // starts again at IDLE with no readings.
    val phase = remember { mutableStateOf(SpeedPhase.IDLE) }
    val speedMbps = remember { mutableFloatStateOf(0f) }
    // Null means "not measured in this run" and is shown as a dash, unlike a measured 0.
    val pingMs = remember { mutableStateOf<Long?>(null) }
    val jitterMs = remember { mutableStateOf<Long?>(null) }

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .border(1.dp, borderStroke, RoundedCornerShape(20.dp)),
            colors = CardDefaults.cardColors(containerColor = surfaceCard),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // True only while a test is in flight. It disables the start button, so a second
                // test cannot run alongside the first, and it switches the ring to the active
                // colour. It is read here, in the scope that shows the status, so the button is
                // enabled again in the same frame as the result.
                val running = phase.value == SpeedPhase.PING || phase.value == SpeedPhase.DOWNLOAD

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.speed_test_title),
                        color = textWhite, fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Closes through the same onDismiss callback as a tap outside the dialog.
                    IconButton(onClick = onDismiss, modifier = Modifier.size(28.dp)) {
                        ComposableSingletonsSpeedTestDialog.closeIcon()
                    }
                }

                Spacer(Modifier.height(20.dp))

                // Big circular speed readout.
                Box(
                    modifier = Modifier
                        .size(150.dp)
                        .clip(CircleShape)
                        .background(surfaceElevated)
                        .border(2.dp, if (running) accentCyan else accentBlue, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Locale.ROOT keeps a dot as the decimal separator on every device, so
                        // 12.5 never shows as "12,5".
                        Text(
                            "%.1f".format(Locale.ROOT, speedMbps.floatValue),
                            color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Black,
                        )
                        Text("Mbps", color = accentCyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }

                Spacer(Modifier.height(20.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top,
                ) {
                    // Before the first run, and while a new run is starting, both metrics read "—"
                    // because their values are null.
                    Metric(
                        label = stringResource(R.string.speed_ping),
                        value = pingMs.value?.let { "$it ms" } ?: "—",
                    )
                    Metric(
                        label = stringResource(R.string.speed_jitter),
                        value = jitterMs.value?.let { "$it ms" } ?: "—",
                    )
                }

                Spacer(Modifier.height(16.dp))

                // The status line is derived only from the phase and, once DONE, from the final
                // speed, so no separate status state can drift out of sync.
                val statusText = when (phase.value) {
                    SpeedPhase.IDLE -> stringResource(R.string.speed_idle)
                    SpeedPhase.PING -> stringResource(R.string.speed_measuring_ping)
                    SpeedPhase.DOWNLOAD -> stringResource(R.string.speed_measuring_download)
                    SpeedPhase.ERROR -> stringResource(R.string.speed_error)
                    // Thresholds are checked from highest to lowest, so the first match wins: 30
                    // Mbps gives the 4K hint, 12.3 the Full HD hint, 5.0 the HD hint and 4.9 the
                    // slow hint.
                    SpeedPhase.DONE -> when {
                        speedMbps.floatValue >= 25f -> stringResource(R.string.speed_result_4k)
                        speedMbps.floatValue >= 10f -> stringResource(R.string.speed_result_fhd)
                        speedMbps.floatValue >= 5f -> stringResource(R.string.speed_result_hd)
                        else -> stringResource(R.string.speed_result_slow)
                    }
                }
                val statusColor = when (phase.value) {
                    SpeedPhase.ERROR -> liveRed
                    // At or above the same 10 Mbps cut-off used for the Full HD hint, the result
                    // shows in the fixed colour; below it, in goldStar.
                    SpeedPhase.DONE -> if (speedMbps.floatValue >= 10f) Color(0xFF00F5D4) else goldStar
                    else -> textSecondary
                }
                Text(statusText, color = statusColor, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center)

                Spacer(Modifier.height(20.dp))

                Button(
                    onClick = {
                        scope.launch {
                            // Earlier readings are cleared first, so the ring drops to 0.0 and
                            // both metrics show a dash while the new test runs.
                            speedMbps.floatValue = 0f
                            pingMs.value = null
                            jitterMs.value = null
                            try {
                                // The phase is set before the first suspending call, so running is
                                // already true and the button is disabled while the ping is
                                // measured.
                                phase.value = SpeedPhase.PING
                                val samples = SpeedTester.ping()
                                // The mean of the samples is truncated toward zero, so samples of
                                // 40, 50 and 45 give 45 ms. With no samples the average is NaN,
                                // which toLong turns into 0.
                                pingMs.value = samples.average().toLong()
                                // Jitter is the mean absolute difference between consecutive
                                // samples: 40, 50 and 45 give differences of 10 and 5, so the
                                // jitter is 7.5, shown as 7 ms.
                                val jitter = samples.zipWithNext { a, b -> abs(a - b) }.average()
                                // With fewer than two samples, zipWithNext yields nothing and the
                                // average is NaN, which is shown explicitly as 0 ms.
                                jitterMs.value = if (jitter.isNaN()) 0L else jitter.toLong()

                                phase.value = SpeedPhase.DOWNLOAD
                                // Each value passed to the callback replaces the readout, so the
                                // ring follows the measurement as it goes. The last value reported
                                // is the one the DONE hint is based on.
                                SpeedTester.download { mbps -> speedMbps.floatValue = mbps }
                                // DONE is only reached when both steps return without throwing.
                                // Any failure skips it and lands in the ERROR branch, leaving
                                // whatever readings were set before it.
                                phase.value = SpeedPhase.DONE
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown before the general handler can see it,
                                // so closing the dialog mid-test ends the coroutine instead of
                                // being shown as ERROR. Swapping the two catch blocks would break
                                // this.
                                throw e
                            } catch (e: Exception) {
                                // Any other failure, in either step, ends the run with the error
                                // status. The button is enabled again because ERROR does not count
                                // as running.
                                phase.value = SpeedPhase.ERROR
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    enabled = !running,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
                ) {
                    Icon(Icons.Default.Speed, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    // The label reads "start" only before the first run. After a run ends with
                    // DONE or ERROR, it offers a restart.
                    Text(
                        if (phase.value == SpeedPhase.IDLE) stringResource(R.string.speed_start)
                        else stringResource(R.string.speed_restart),
                        fontWeight = FontWeight.Bold,
                    )
                }

                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.speed_disclaimer),
                    color = textMuted, fontSize = 10.sp, textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Stacks a small muted label above a bold value, centred; it is used for the ping and jitter
 * readings.
 */
@Composable
private fun Metric(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = textSecondary, fontSize = 11.sp)
        Text(value, color = textWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
