/*
 * Tags content as a live stream, a movie or an episode.
 */
package com.obdetro.iptv.data.model

enum class MediaType {
    LIVE, MOVIE, EPISODE
}
