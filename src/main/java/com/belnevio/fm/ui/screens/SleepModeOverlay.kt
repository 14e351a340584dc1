/*
 * Draws a dark full-screen sleep panel from the player state and timer values it is given, and
 * hands every choice back to the caller through callbacks. It runs no countdown of its own. The
 * preset chips, the cancel button and the custom dialog all end in onSetSleepTimer with a number
 * of minutes, and cancelling passes 0. The only local state is whether the custom dialog is open
 * and the text typed into it. The dialog's input filter, confirm action and dismiss action are all
 * handed these same two state holders.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.ui.theme.DragonGold
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * 睡眠模式：深色全屏，显示当前电台与倒计时，可选择定时时长、暂停播放或退出
 */
@Composable
fun SleepModeOverlay(
    playerState: PlayerState,
    sleepTimerSeconds: Int?,
    selectedSleepMinutes: Int?,
    onPlayPause: () -> Unit,
    onSetSleepTimer: (Int) -> Unit,
    onExit: () -> Unit
) {
    // Held with remember, so the flag survives recomposition; only the custom-duration button sets
    // it to true.
    val showCustomDialog = remember { mutableStateOf(false) }
    // Opening the dialog never clears this text, so a value typed earlier is still there when the
    // dialog opens again.
    val inputMinutes = remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF05070B)).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // When nothing is playing, currentStation is null and the placeholder text is shown
        // instead of a station name.
        Text(playerState.currentStation?.name ?: "未在播放", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(playerState.nowPlayingTitle, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
        Spacer(Modifier.height(28.dp))
        // Remaining seconds are shown as minutes:seconds, so 125 becomes "2:05" and 3600 becomes
        // "60:00"; a null countdown shows the "not set" text.
        Text(
            sleepTimerSeconds?.let { "%d:%02d".format(it / 60, it % 60) } ?: "未设置定时",
            color = DragonGold,
            fontSize = 44.sp,
            fontWeight = FontWeight.Light
        )
        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Fixed presets; a chip is highlighted only when it equals selectedSleepMinutes, so a
            // null or custom value highlights none of them.
            listOf(15, 30, 45, 60, 90).forEach { minutes ->
                val selected = minutes == selectedSleepMinutes
                Surface(
                    onClick = { onSetSleepTimer(minutes) },
                    shape = RoundedCornerShape(10.dp),
                    color = if (selected) DragonGold.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.06f),
                    border = BorderStroke(1.dp, if (selected) DragonGold else Color.White.copy(alpha = 0.15f))
                ) {
                    Text("${minutes}分", color = if (selected) DragonGold else Color.White, modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp))
                }
            }
        }
        Row {
            TextButton(onClick = { showCustomDialog.value = true }) { Text("自定义时长", color = Color.White.copy(alpha = 0.8f)) }
            // The cancel button appears only while a countdown exists, and it sends 0 minutes
            // through the same callback the presets use.
            if (sleepTimerSeconds != null) {
                TextButton(onClick = { onSetSleepTimer(0) }) { Text("取消定时", color = Color.White.copy(alpha = 0.8f)) }
            }
        }
        Spacer(Modifier.height(24.dp))
        Surface(shape = CircleShape, color = Color.White.copy(alpha = 0.08f)) {
            IconButton(onClick = onPlayPause, modifier = Modifier.size(64.dp)) {
                // Only PLAYING shows the playing state of the icon; every other status shows the
                // other state.
                PlayPauseIcon(isPlaying = playerState.status == PlaybackStatus.PLAYING)
            }
        }
        Spacer(Modifier.height(24.dp))
        TextButton(onClick = onExit) { Text("退出睡眠模式", color = Color.White.copy(alpha = 0.7f)) }
    }

    // Composed after the Column and outside it, so the dialog appears over the panel for as long
    // as the flag is true.
    if (showCustomDialog.value) {
        AlertDialog(
            onDismissRequest = SleepTimerDismissAction(showCustomDialog),
            title = { Text("自定义睡眠定时") },
            text = {
                OutlinedTextField(
                    value = inputMinutes.value,
                    onValueChange = SleepTimerInputFilter(inputMinutes),
                    label = { Text("分钟 (1-180)") },
                    singleLine = true
                )
            },
            confirmButton = { TextButton(onClick = SleepTimerConfirmAction(onSetSleepTimer, inputMinutes, showCustomDialog)) { Text("确定") } },
            dismissButton = { TextButton(onClick = SleepTimerDismissAction(showCustomDialog)) { Text("取消") } },
            containerColor = DragonTheme.surface
        )
    }
}
