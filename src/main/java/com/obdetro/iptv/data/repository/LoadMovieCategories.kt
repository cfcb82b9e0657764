/*
 * Fetches the movie category list by passing the credentials' username and password to the
 * service.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCategory
import com.obdetro.iptv.data.api.XtreamCodesApi

internal suspend fun loadMovieCategories(service: XtreamCodesApi, c: IPTVRepository.Credentials): List<XtreamCategory> =
    service.loadMovieCategories(c.username, c.password)
