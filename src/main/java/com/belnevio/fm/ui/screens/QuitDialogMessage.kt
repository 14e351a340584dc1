/*
 * Dialog body text asking whether to stop radio playback and fully exit the application, at 13.5sp
 * in DragonTheme's secondary colour.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

internal val QuitDialogMessage: @Composable () -> Unit = {
    Text(
            text = "确定要停止电台播放并完全退出应用程序吗？",
            color = DragonTheme.textSecondary,
            fontSize = 13.5.sp
        )}
