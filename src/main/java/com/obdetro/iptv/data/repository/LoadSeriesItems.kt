/*
 * Fetches the series item list by passing the credentials' username and password to the service.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.api.XtreamSeriesItem

internal suspend fun loadSeriesItems(service: XtreamCodesApi, c: IPTVRepository.Credentials): List<XtreamSeriesItem> =
    service.loadSeriesItems(c.username, c.password)
