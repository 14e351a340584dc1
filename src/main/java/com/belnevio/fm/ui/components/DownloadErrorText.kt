/*
 * Shows a failed download's message after a fixed label, as small red text.
 */
package com.belnevio.fm.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.ui.theme.LiveRed

/**
 * The state must be DownloadState.Error; any other state makes the cast throw ClassCastException.
 */
@Composable
internal fun DownloadErrorText(downloadState: DownloadState) {
  Text(
    text = "下载出错: ${(downloadState as DownloadState.Error).message}",
    modifier = Modifier.padding(10.dp),
    color = LiveRed,
    fontSize = 12.sp
  )
}
