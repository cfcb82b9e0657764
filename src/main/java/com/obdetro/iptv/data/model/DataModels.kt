/*
 * Maps channels, movies and episodes onto PlayableMedia, tagging each with its MediaType.
 */
package com.obdetro.iptv.data.model

fun Channel.toPlayable() = PlayableMedia(
    type = MediaType.LIVE,
    itemId = id,
    title = name,
    subtitle = "",
    streamUrl = streamUrl,
    posterUrl = logoUrl
)

/**
 * Subtitle joins year and genre with " • ", dropping a null year or blank genre, so no year plus
 * genre "Drama" gives just "Drama".
 */
fun Movie.toPlayable() = PlayableMedia(
    type = MediaType.MOVIE,
    itemId = id,
    title = title,
    subtitle = listOfNotNull(year, genre.takeIf { it.isNotBlank() }).joinToString(" • "),
    streamUrl = streamUrl,
    posterUrl = posterUrl,
    containerExtension = containerExtension,
    description = plot
)

/**
 * The series title leads and the episode title becomes the subtitle; a blank series poster falls
 * back to the episode image.
 */
fun Episode.toPlayable(series: Series) = PlayableMedia(
    type = MediaType.EPISODE,
    itemId = id,
    title = series.title,
    subtitle = title,
    streamUrl = streamUrl,
    posterUrl = series.posterUrl.ifBlank { imageUrl },
    containerExtension = containerExtension,
    description = plot,
    seriesId = series.id,
    seriesTitle = series.title,
    seasonNumber = seasonNumber,
    episodeNumber = number
)
