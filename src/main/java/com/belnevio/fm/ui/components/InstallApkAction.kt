/*
 * Binds the install callback to the downloaded APK file as a no-argument action.
 */
package com.belnevio.fm.ui.components

import com.belnevio.fm.data.model.DownloadState
import java.io.File

internal class InstallApkAction(
  private val onInstallApk: (File) -> Unit,
  private val downloadState: DownloadState
) : () -> Unit {
  override fun invoke() {
    // Requires a Completed state; otherwise the cast throws.
    onInstallApk((downloadState as DownloadState.Completed).apkFile)
  }
}
