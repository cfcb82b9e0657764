/*
 * Fetches the movie stream list by passing the credentials' username and password to the service.
 */
package com.obdetro.iptv.data.repository

import com.obdetro.iptv.data.api.XtreamCodesApi
import com.obdetro.iptv.data.api.XtreamVodStream

internal suspend fun loadMovieStreams(service: XtreamCodesApi, c: IPTVRepository.Credentials): List<XtreamVodStream> =
    service.loadMovieStreams(c.username, c.password)
