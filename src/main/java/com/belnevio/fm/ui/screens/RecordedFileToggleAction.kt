/*
 * The play button callback for one recorded file: isActive, fixed at construction, chooses between
 * toggling current playback and starting rec.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class RecordedFileToggleAction(
    private val isActive: Boolean,
    private val viewModel: MainViewModel,
    private val rec: RecordedFile
) : () -> Unit {
    override fun invoke() {
        if (isActive) viewModel.toggleRecordedFilePlayPause()
        else viewModel.playRecordedFile(rec)
    }
}
