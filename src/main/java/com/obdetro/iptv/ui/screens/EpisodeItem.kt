package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obdetro.iptv.data.model.Episode
import com.obdetro.iptv.data.model.PlayableMedia
import com.obdetro.iptv.data.model.Series
import com.obdetro.iptv.data.model.WatchProgress
import com.obdetro.iptv.data.model.toPlayable
import com.obdetro.iptv.ui.components.EpisodeRow

/** Item de lista com a linha do episódio no índice dado — chamado dentro do
 * `items` de um `LazyListScope`. */
internal class EpisodeItem(
    private val episodes: List<Episode>,
    private val resume: ResumeTarget?,
    private val onPlay: (PlayableMedia) -> Unit,
    private val series: Series,
    private val progressState: State<Map<String, WatchProgress>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the enclosing items call and must be valid for this same episodes
        // list, or the lookup throws.
        val episode = episodes[index]
        // Reading the state here recomposes the row when the map changes; an episode with no entry
        // gets null progress.
        val progress = progressState.value[episode.progressKey]
        // Marca o episódio onde a reprodução será retomada, exceto quando começa do início.
        val isResume = resume?.episode?.id == episode.id && resume.kind != ResumeKind.START
        // Episódio concluído não mostra fração de progresso.
        val fraction = progress?.takeIf { !it.finished }?.fraction
        // Missing progress counts as not watched.
        val isWatched = progress?.finished == true
        EpisodeRow(
            episode = episode,
            isPlaying = isResume,
            progress = fraction,
            watched = isWatched,
            onClick = { onPlay(episode.toPlayable(series)) },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
    }
}
