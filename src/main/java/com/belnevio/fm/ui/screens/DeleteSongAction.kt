/*
 * Deletes one recognized song by asking the view model to remove the entry with that song's id.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class DeleteSongAction(
    private val viewModel: MainViewModel,
    private val song: RecognizedSong
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteRecognizedSong(song.id)
    }
}
