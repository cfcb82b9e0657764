/*
 * Settings list row that starts a catalog refresh. It reads the shared catalog state to show a
 * syncing subtitle while loading. On tap it asks IPTVRepository to refresh and shows a short
 * toast.
 */
package com.obdetro.iptv.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.CatalogState
import com.obdetro.iptv.data.repository.IPTVRepository

@Composable
internal fun LazyItemScope.SettingsSyncRow(
    catalogState: State<CatalogState>,
    context: Context,
) {
    SettingsRow(
        icon = Icons.Default.Sync,
        title = stringResource(R.string.sync_catalog),
        subtitle = if (catalogState.value.isLoading) {
            stringResource(R.string.syncing)
        } else {
            null
        },
        onClick = remember(catalogState, context) {
            {
                // Ignore taps while a sync is already running
                if (!catalogState.value.isLoading) {
                    IPTVRepository.refreshCatalog()
                    // The toast text comes from context.getString because stringResource is
                    // composable and cannot be called inside a click handler.
                    Toast.makeText(
                        context,
                        context.getString(R.string.sync_started),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        },
    )
}
