/*
 * Renders one recognized-songs grid cell: the item at the index is cast to a song and drawn as a
 * card whose copy, open-link and delete buttons each get an action bound to that song.
 */
package com.belnevio.fm.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.ui.viewmodel.MainViewModel

class LibrarySongItemContent(
    private val items: List<*>,
    private val context: Context,
    private val viewModel: MainViewModel
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val song = items[index] as RecognizedSong
        RecognizedSongCard(
            song = song,
            onCopy = CopySongTextAction(context, song),
            onOpenUrl = OpenShazamAction(song, context),
            onDelete = DeleteSongAction(viewModel, song)
        )
    }
}
