/*
 * Click handler that removes its captured progress entry from the continue-watching list through
 * UserDataStore.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.WatchProgress

internal class RemoveContinueWatchingEntry(
    private val userData: UserDataStore,
    private val entry: WatchProgress,
) : () -> Unit {
    override fun invoke() {
        userData.removeFromContinueWatching(entry)
    }
}
