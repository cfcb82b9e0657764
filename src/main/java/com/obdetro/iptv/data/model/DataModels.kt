package com.obdetro.iptv.data.model

fun Channel.toPlayable() = PlayableMedia(
    type = MediaType.LIVE,
    contentId = id,
    title = name,
    subtitle = "",
    streamUrl = streamUrl,
    imageUrl = logoUrl
)

fun Movie.toPlayable() = PlayableMedia(
    type = MediaType.MOVIE,
    contentId = id,
    title = title,
    subtitle = listOfNotNull(year, genre.takeIf { it.isNotBlank() }).joinToString(" • "),
    streamUrl = streamUrl,
    imageUrl = posterUrl,
    containerExtension = containerExtension,
    plot = plot
)

/**
 * Episodes show under the series title with their own title as subtitle; the episode image is used
 * only when the series poster is blank.
 */
fun Episode.toPlayable(series: Series) = PlayableMedia(
    type = MediaType.EPISODE,
    contentId = id,
    title = series.title,
    subtitle = title,
    streamUrl = streamUrl,
    imageUrl = series.posterUrl.ifBlank { imageUrl },
    containerExtension = containerExtension,
    plot = plot,
    seriesId = series.id,
    logicalTitle = series.title,
    seasonNumber = seasonNumber,
    episodeNumber = number
)
