/*
 * Turns app data into localized display text for Compose UI, reading every string from Android
 * resources so it follows the current locale. Error messages map each AppError case to a resource.
 * Progress subtitles join the episode code, the episode title and either an up-next marker or the
 * minutes left.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obdetro.iptv.R
import com.obdetro.iptv.data.model.MediaType
import com.obdetro.iptv.data.model.Season
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.repository.AppError
import com.obdetro.iptv.data.repository.AppException

@Composable
fun appErrorMessage(exception: AppException): String {
    // The when has no else branch, so each new AppError case needs a message here.
    return when (exception.error) {
        AppError.EMPTY_FIELDS -> stringResource(R.string.error_empty_fields)
        AppError.INVALID_URL -> stringResource(R.string.error_invalid_url)
        AppError.AUTH_FAILED -> stringResource(R.string.error_auth_failed)
        AppError.NETWORK -> stringResource(R.string.error_network)
        AppError.INVALID_RESPONSE -> stringResource(R.string.error_invalid_response)
        AppError.NOT_FOUND -> stringResource(R.string.error_not_found)
        AppError.UNKNOWN -> stringResource(R.string.error_unknown)
        // Only this case formats extra detail, and it shows "-" when the detail is null.
        AppError.ACCOUNT_INACTIVE ->
            stringResource(R.string.error_account_inactive, exception.detail ?: "-")
    }
}

@Composable
fun progressSubtitle(entry: WatchProgress): String = buildList {
    if (entry.type == MediaType.EPISODE) {
        val season = entry.seasonNumber
        val episode = entry.episodeNumber
        if (season != null && episode != null) add(episodeCode(season, episode))
        if (entry.subtitle.isNotBlank()) add(entry.subtitle)
    }
    // Up next takes precedence, and an unknown duration adds no time part.
    if (entry.upNext) {
        add(stringResource(R.string.up_next))
    } else if (entry.durationMs > 0) {
        // Integer division floors, so 59_999 ms gives 0, which is raised to 1 so that time left
        // never shows as zero minutes.
        val remainingMinutes = (entry.remainingMs / 60_000).coerceAtLeast(1)
        add(stringResource(R.string.minutes_left, remainingMinutes))
    }
}.joinToString(" · ")

/** The short episode code from R.string.episode_code, given the season and then the episode number. */
@Composable
fun episodeCode(season: Int, episode: Int): String = stringResource(R.string.episode_code, season, episode)

/** The provider's season name, or the localized "Season N" when it is blank. */
@Composable
fun seasonLabel(season: Season): String =
    season.name.ifBlank { stringResource(R.string.season_number, season.number) }

/**
 * Only exactly 1 takes the singular form, so 0 uses the many form.
 */
@Composable
fun pluralSeasons(count: Int): String =
    stringResource(if (count == 1) R.string.seasons_one else R.string.seasons_many, count)
