package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obdetro.iptv.R
import com.obdetro.iptv.data.local.UserDataStore
import com.obdetro.iptv.data.model.Movie
import com.obdetro.iptv.ui.components.MyListItemRow

class MovieItemContent(
    private val items: List<Movie>,
    private val onPlay: (String, String) -> Unit,
    private val removeLabel: String,
    private val userData: UserDataStore,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        // listOfNotNull drops a null year, leaving only the type label. A year such as 1999 gives
        // "<label> • 1999". The actions are remembered per movie.
        MyListItemRow(
            title = movie.title,
            subtitle = listOfNotNull(stringResource(R.string.type_movie), movie.year)
                .joinToString(" • "),
            imageUrl = movie.posterUrl,
            onOpen = remember(onPlay, movie) { MoviePlayAction(onPlay, movie) },
            removeActionIcon = Icons.Default.Favorite,
            removeDescription = removeLabel,
            onRemoveClick = remember(userData, movie) { MovieRemoveAction(userData, movie) },
        )
    }
}
