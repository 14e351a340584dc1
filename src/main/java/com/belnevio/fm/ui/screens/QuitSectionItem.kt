/*
 * Draws the app-control section of a settings list as a header, one card with a single red quit
 * row, and a 24dp gap after it. Tapping the row does not quit anything itself. It sets a
 * confirmation flag owned by the caller, and the caller decides what to show and do next.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.LiveRed

// 应用进程退出意图项
internal class QuitSectionItem(
    private val showQuitConfirm: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsSectionHeader(title = "应用控制", icon = Icons.Default.PowerSettingsNew)
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            SettingsActionRow(
                title = "完全退出应用程序",
                subtitle = "停止所有音频流、销毁通知栏后台服务并释放运行内存",
                actionText = "退出",
                actionColor = LiveRed,
                onClick = { showQuitConfirm.value = true }
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}
