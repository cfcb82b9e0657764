/*
 * Holds a series-details request as one of three states: loading, loaded with its details, or
 * failed with an AppException.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.SeriesDetails
import com.obdetro.iptv.data.repository.AppException

internal sealed interface DetailState {
    data object Loading : DetailState
    data class Loaded(val details: SeriesDetails) : DetailState
    data class Failed(val error: AppException) : DetailState
}
