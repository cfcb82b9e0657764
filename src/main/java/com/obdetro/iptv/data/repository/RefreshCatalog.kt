/*
 * Starts four coroutines in the receiver scope that refresh the live, movies and series catalogs
 * and the account information.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns without waiting for the loads to finish, and cancelling the scope cancels all four jobs.
 */
internal fun CoroutineScope.refreshCatalog(api: XtreamCodesApi, credentials: Credentials){
    launch { loadLiveSection(api, credentials) }
    launch { loadMoviesSection(api, credentials) }
    launch { loadSeriesSection(api, credentials) }
    launch { refreshAccountSection(api, credentials) }
}
