/*
 * DisposableEffect result that removes the given observer from its owner's lifecycle on dispose,
 * so it stops receiving lifecycle events.
 */
package com.obdetro.iptv.ui.screens

import androidx.lifecycle.LifecycleEventObserver

internal class ObserverRemovalEffect(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
