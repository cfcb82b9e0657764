/*
 * DisposableEffect result whose dispose does nothing, for effects without cleanup.
 */
package com.obdetro.iptv.ui.screens

internal class EmptyDisposableEffect : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() = Unit
}
