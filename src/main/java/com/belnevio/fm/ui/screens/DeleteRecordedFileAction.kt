/*
 * Binds one recorded file to viewModel.deleteRecordedFile, giving a no-argument callback that
 * deletes that file when invoked.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class DeleteRecordedFileAction(
    private val viewModel: MainViewModel,
    private val rec: RecordedFile
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteRecordedFile(rec)
    }
}
