/*
 * Renders one recordings grid cell, casting the item at the index to a recorded file and drawing a
 * card with play and delete actions bound to it.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.ui.viewmodel.MainViewModel

class LibraryPlayingItemContent(
    private val items: List<*>,
    private val playingRecordedFile: State<RecordedFile?>,
    private val isLocalRecordingPlaying: State<Boolean>,
    private val viewModel: MainViewModel
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val rec = items[index] as RecordedFile
        // Files are matched by absolute path, and the card shows as playing only while local
        // playback is also active, so a paused current file stays marked current.
        val isCurrentFile = playingRecordedFile.value?.file?.absolutePath == rec.file.absolutePath
        RecordingFileCard(
            file = rec,
            isPlaying = isCurrentFile && isLocalRecordingPlaying.value,
            isCurrentFile = isCurrentFile,
            onPlay = RecordedFileToggleAction(isCurrentFile, viewModel, rec),
            onDelete = DeleteRecordedFileAction(viewModel, rec)
        )
    }
}
