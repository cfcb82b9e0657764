package com.obdetro.iptv.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.data.repository.LoadStatus

/**
 * Renders catalog content according to the loading status:
 * the real screen when content should be shown, a spinner with a localized
 * label while loading, and a message with a retry action on error or when
 * the section is empty.
 */
@Composable
fun CatalogSection(
    status: LoadStatus,
    showContent: Boolean,
    content: @Composable () -> Unit
) {
    // Order matters: showContent is checked first, so content stays on screen even while the
    // status is LOADING or ERROR.
    when {
        showContent -> content()
        status == LoadStatus.LOADING -> LoadingView(
            label = stringResource(R.string.loading_catalog),
            modifier = Modifier.fillMaxSize()
        )
        // Any status other than LOADING or ERROR with nothing to show falls through to the empty
        // message; this view and that one both retry through refreshCatalog.
        status == LoadStatus.ERROR -> MessageView(
            icon = Icons.Default.CloudOff,
            text = stringResource(R.string.error_catalog),
            modifier = Modifier.fillMaxSize(),
            actionLabel = stringResource(R.string.action_retry),
            onAction = { IPTVRepository.refreshCatalog() }
        )
        else -> MessageView(
            icon = Icons.Default.Inbox,
            text = stringResource(R.string.empty_section),
            modifier = Modifier.fillMaxSize(),
            actionLabel = stringResource(R.string.action_retry),
            onAction = { IPTVRepository.refreshCatalog() }
        )
    }
}
