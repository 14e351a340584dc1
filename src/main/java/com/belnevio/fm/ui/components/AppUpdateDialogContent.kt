/*
 * Draws the update dialog's body from two inputs: the fixed AppUpdateInfo (version, notes,
 * forceUpdate) and the current DownloadState, which picks one action area. Nothing here changes
 * state. Clicks leave through onStartDownload, onInstallApk and onDismiss. A new step appears only
 * when the caller passes in a new DownloadState on recomposition.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.AppUpdateInfo
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.ui.theme.DragonTheme
import java.io.File

/**
 * Body of [AppUpdateDialog]: version and notes, then the step the download is at — start,
 * progress, install, or the error with a retry. "Later" is offered only while closing is allowed.
 */
@Composable
internal fun AppUpdateDialogContent(
  downloadState: DownloadState,
  updateInfo: AppUpdateInfo,
  onDismiss: () -> Unit,
  onInstallApk: (File) -> Unit,
  onStartDownload: () -> Unit
) {
  Column(modifier = Modifier.padding(22.dp)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text("发现新版本", color = DragonTheme.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
      Spacer(Modifier.width(8.dp))
      Surface(shape = RoundedCornerShape(6.dp), color = DragonTheme.primary.copy(alpha = 0.12f)) {
        AppUpdateVersionText(updateInfo)
      }
    }
    // The notes and their spacer are skipped together when the notes are empty or whitespace-only,
    // so the gap before the action area stays 18.dp rather than growing.
    if (updateInfo.releaseNotes.isNotBlank()) {
      Spacer(Modifier.height(12.dp))
      Text(updateInfo.releaseNotes, color = DragonTheme.textSecondary, fontSize = 13.sp)
    }
    Spacer(Modifier.height(18.dp))
    // The four branches cover Downloading, Completed, Error and Idle. Error and Idle both call
    // onStartDownload, so a retry goes down the same path as a first start.
    when (downloadState) {
      is DownloadState.Downloading -> {
        LinearProgressIndicator(progress = DownloadProgressProvider(downloadState), modifier = Modifier.fillMaxWidth())
        // The percentage treats progress as a 0..1 fraction and truncates with toInt, so 0.999
        // reads as 99% and only exactly 1.0 reads 100%.
        Text(
          "正在下载 ${(downloadState.progress * 100).toInt()}%",
          modifier = Modifier.padding(top = 8.dp),
          color = DragonTheme.textSecondary,
          fontSize = 12.sp
        )
      }
      is DownloadState.Completed -> Button(onClick = InstallApkAction(onInstallApk, downloadState), modifier = Modifier.fillMaxWidth()) {
        Text("立即安装")
      }
      is DownloadState.Error -> {
        DownloadErrorText(downloadState)
        Button(onClick = onStartDownload, modifier = Modifier.fillMaxWidth()) { Text("重新下载") }
      }
      DownloadState.Idle -> Button(onClick = onStartDownload, modifier = Modifier.fillMaxWidth()) { Text("立即更新") }
    }
    // The dismiss button is hidden when forceUpdate is set, whatever the state. It is also hidden
    // during Downloading, so a download cannot be walked away from mid-way. For example,
    // forceUpdate=false with Error still shows it beside the retry.
    if (!updateInfo.forceUpdate && downloadState !is DownloadState.Downloading) {
      TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
        Text("稍后再说", color = DragonTheme.textSecondary)
      }
    }
  }
}
