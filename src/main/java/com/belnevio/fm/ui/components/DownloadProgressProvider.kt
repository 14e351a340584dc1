/*
 * Wraps a download state as a no-argument function that returns its progress; the state must be
 * Downloading.
 */
package com.belnevio.fm.ui.components

import com.belnevio.fm.data.model.DownloadState

internal class DownloadProgressProvider(
  private val downloadState: DownloadState
) : () -> Float {
  override fun invoke(): Float = (downloadState as DownloadState.Downloading).progress
}
