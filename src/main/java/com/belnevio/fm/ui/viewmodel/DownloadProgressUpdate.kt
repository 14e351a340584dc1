/*
 * Turns each progress callback into a Downloading state on the view model, replacing the download
 * state with the given progress and byte counts.
 */
package com.belnevio.fm.ui.viewmodel

import com.belnevio.fm.data.model.DownloadState

// ─── 更新下载 ─────────────────────────────────────────────

internal class DownloadProgressUpdate(
    private val viewModel: MainViewModel
) : (Float, Long, Long) -> Unit {
    override fun invoke(progress: Float, downloadedBytes: Long, totalBytes: Long) {
        viewModel._downloadState.value = DownloadState.Downloading(progress, downloadedBytes, totalBytes)
    }
}
