/*
 * Shows a recognized song as a card that slides in from the top while song is non-null, with copy,
 * Shazam and close actions and a draining progress bar. One flag, reset for each song, drives two
 * effects: an 8.5-second dismiss timer and a ProgressCountdown that drains the bar from 1 to 0.
 * Tapping the card sets the flag to false, which cancels both effects, so the banner stays and the
 * bar freezes. The bar is read through ProgressReader, and the buttons get CopySongAction and
 * OpenShazamAction instances bound to the shown song and context.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.ui.theme.DragonTheme
import kotlinx.coroutines.delay

/**
 * 主界面悬浮识别结果 Banner。
 *
 * 设计决策：
 *   - 使用 [Surface] + 阴影卡片形式
 *   - [AnimatedVisibility] 实现从顶部滑入 / 滑出动画
 *   - 自动消失逻辑：由 LaunchedEffect 在 8.5 秒后调用 [onDismiss]
 */
@Composable
fun FloatingRecognitionResultBanner(
    song: RecognizedSong?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onOpen: () -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on song, so a false value set by a click holds for that song only.
    val isTimerActive = remember(song) { mutableStateOf(true) }

    // 自动消失计时器：8.5 秒后自动 dismiss
    LaunchedEffect(song, isTimerActive.value) {
        // With a null song or a stopped timer the effect does nothing, so only the close button or
        // the caller can remove the banner.
        if (song != null && isTimerActive.value) {
            delay(8500L)
            onDismiss()
        }
    }

    // The banner hides only when song becomes null, so calling onDismiss changes nothing here by
    // itself.
    AnimatedVisibility(
        visible = song != null,
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(),
        modifier = modifier,
    ) {
        song?.let { s ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable {
                        // 点击 Banner 可以阻止自动消失，并打开识曲详情
                        isTimerActive.value = false
                        onOpen()
                    },
                shape = RoundedCornerShape(16.dp),
                color = DragonTheme.surface.copy(alpha = 0.95f),
                shadowElevation = 16.dp,
                border = BorderStroke(1.dp, DragonTheme.primary.copy(alpha = 0.6f)),
            ) {
                // Keyed on the song, so each new song starts the bar full at 1f.
                val progress = remember(s) { mutableFloatStateOf(1f) }

                // 进度条倒计时：计时器被取消后停止
                LaunchedEffect(s, isTimerActive.value) {
                    // Restarts whenever the song or the flag changes. When the flag becomes false,
                    // the running countdown is cancelled and run returns at once, leaving the bar
                    // at its current value.
                    ProgressCountdown(isTimerActive, progress).run()
                }

                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = s.title)
                            Text(text = s.artist)
                        }
                        // The close button calls onDismiss directly and does not touch the timer
                        // flag.
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, contentDescription = null)
                        }
                    }
                    Row {
                        // Each recomposition builds new action objects bound to the current song
                        // and context.
                        TextButton(onClick = CopySongAction(s, context)) {
                            Text(text = "复制")
                        }
                        TextButton(onClick = OpenShazamAction(s, context)) {
                            Text(text = "Shazam")
                        }
                    }
                    // Passing a reader instead of the float lets the indicator read the progress
                    // itself each time it calls the lambda.
                    LinearProgressIndicator(
                        progress = ProgressReader(progress),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
