/*
 * Fetches account information for the given credentials by passing their username and password to
 * the Xtream Codes API.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamAuthResponse
import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.repository.IPTVRepository.Credentials

internal suspend fun authenticateAccount(
    api: XtreamCodesApi,
    credentials: Credentials,
): XtreamAuthResponse = api.loadAccountInfo(credentials.username, credentials.password)
