/*
 * Shows the update offer as a modal dialog, with shared content inside a rounded surface that has
 * a thin primary-colored border. One condition decides whether the dialog may close: the update is
 * not forced and no download is running. That condition gates both the dismiss callback and the
 * window's own back-press and outside-tap handling. The content gets the update info, the download
 * state and all three callbacks unchanged.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belnevio.fm.data.model.AppUpdateInfo
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.ui.theme.DragonTheme
import java.io.File

/**
 * 应用更新弹窗
 *
 * 显示版本号，支持下载进度显示和安装。
 * 强制更新或正在下载时不可关闭。
 */
@Composable
fun AppUpdateDialog(
  updateInfo: AppUpdateInfo,
  downloadState: DownloadState,
  onStartDownload: () -> Unit,
  onInstallApk: (File) -> Unit,
  onDismiss: () -> Unit
) {
  // Keyed on the download state and callbacks, so the cached lambda is rebuilt whenever the state
  // changes; otherwise it would check a stale state.
  val dismissAction =
    remember(updateInfo, downloadState, onDismiss) {
      {
        val shouldDismiss = !updateInfo.forceUpdate && downloadState !is DownloadState.Downloading
        if (shouldDismiss) {
          onDismiss()
        }
      }
    }

  // The window properties repeat the condition, so back presses and outside taps are ignored at
  // the window level as well as in the callback.
  Dialog(
    onDismissRequest = dismissAction,
    properties =
      DialogProperties(
        dismissOnBackPress = !updateInfo.forceUpdate && downloadState !is DownloadState.Downloading,
        dismissOnClickOutside = !updateInfo.forceUpdate && downloadState !is DownloadState.Downloading
      )
  ) {
    Surface(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 4.dp),
      shape = RoundedCornerShape(24.dp),
      color = DragonTheme.surface,
      tonalElevation = 0.dp,
      shadowElevation = 16.dp,
      border = BorderStroke(1.dp, DragonTheme.primary.copy(alpha = 0.4f))
    ) {
      AppUpdateDialogContent(
        downloadState = downloadState,
        updateInfo = updateInfo,
        onDismiss = onDismiss,
        onInstallApk = onInstallApk,
        onStartDownload = onStartDownload
      )
    }
  }
}
