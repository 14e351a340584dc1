/*
 * Shows a full-screen player dialog that reads only PlayerState: the station name, the now-playing
 * title and whether the status is PLAYING. Every control calls one of the four callbacks, so a
 * station change or a pause appears only when the caller passes in a new PlayerState. fontScale
 * scales the two text lines and leaves the buttons at fixed sizes.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * 车载模式：全屏大字显示电台与节目，三个大按钮切台与播放暂停
 */
@Composable
fun CarModeDialog(
    playerState: PlayerState,
    fontScale: Float,
    onPrevious: () -> Unit,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onDismiss: () -> Unit
) {
    // Turning off the platform default width lets fillMaxSize below cover the whole screen instead
    // of the usual narrow dialog width. The back gesture still ends in onDismiss.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier.fillMaxSize().background(DragonTheme.background).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // align(End) pushes only the close row to the right. Everything else stays centred by
            // the column.
            Row(modifier = Modifier.align(Alignment.End)) {
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "退出车载模式", tint = DragonTheme.textSecondary) }
            }
            Text(
                playerState.currentStation?.name ?: "未在播放",
                color = DragonTheme.textPrimary,
                fontSize = (34 * fontScale).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(playerState.nowPlayingTitle, color = DragonTheme.textSecondary, fontSize = (18 * fontScale).sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(48.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onPrevious, modifier = Modifier.size(80.dp)) {
                    Icon(Icons.Filled.SkipPrevious, contentDescription = "上一台", tint = DragonTheme.textPrimary, modifier = Modifier.size(56.dp))
                }
                // The play button is 104.dp, larger than the 80.dp skip buttons, and the tinted
                // circle makes it the main target.
                Surface(shape = CircleShape, color = DragonTheme.primary.copy(alpha = 0.15f)) {
                    IconButton(onClick = onPlayPause, modifier = Modifier.size(104.dp)) {
                        // Any status other than PLAYING draws the play icon, so a tap then reads
                        // as "start".
                        PlayPauseIcon(isPlaying = playerState.status == PlaybackStatus.PLAYING)
                    }
                }
                IconButton(onClick = onNext, modifier = Modifier.size(80.dp)) {
                    Icon(Icons.Filled.SkipNext, contentDescription = "下一台", tint = DragonTheme.textPrimary, modifier = Modifier.size(56.dp))
                }
            }
        }
    }
}
