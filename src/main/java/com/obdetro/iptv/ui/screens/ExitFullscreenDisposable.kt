/*
 * On dispose, undoes fullscreen by showing the system bars again and clearing any forced
 * orientation; a null activity skips both steps, and a null window skips only the bars.
 */
package com.obdetro.iptv.ui.screens

import android.content.pm.ActivityInfo
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class ExitFullscreenDisposable(
    private val activity: android.app.Activity?,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        activity?.window?.let { window ->
            WindowCompat.getInsetsController(
                window,
                window.decorView,
            ).show(WindowInsetsCompat.Type.systemBars())
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
