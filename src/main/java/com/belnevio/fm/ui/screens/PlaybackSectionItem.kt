/*
 * Renders the playback section of a settings list as one lazy-list item: a header, a spacer, and a
 * card of six rows separated by thin dividers. The first row describes the current
 * StreamSourceMode and only raises a dialog flag when tapped. The three switch rows read their
 * checked value from caller-supplied states and pass every toggle to a MainViewModel setter, so a
 * switch moves only when the state behind it changes. The last two rows show fixed text and take
 * no input.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class PlaybackSectionItem(
    private val streamSourceMode: State<StreamSourceMode>,
    private val showStreamSourceDialog: MutableState<Boolean>,
    private val isFastBuffer: State<Boolean>,
    private val viewModel: MainViewModel,
    private val isAutoPlayOnLaunch: State<Boolean>,
    private val isPlaybackMemoryEnabled: State<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            // ── 播放与音频引擎 ──
            SettingsSectionHeader(title = "播放与音频引擎", icon = Icons.Default.Speed)
            Spacer(modifier = Modifier.height(8.dp))
            SettingsCard {
                SettingsActionRow(
                    title = "直播源与线路偏好",
                    subtitle = when (streamSourceMode.value) {
                        StreamSourceMode.HYBRID -> "智能极速模式 · 官方专线优先，公网自动容灾"
        StreamSourceMode.DEDICATED_ONLY -> "纯净官方专线 · 仅使用官方高可靠极速专线"
        StreamSourceMode.PUBLIC_ONLY -> "全球公网广播 · 仅使用开放公共广播源"
                    },
                    actionText = when (streamSourceMode.value) {
                        StreamSourceMode.HYBRID -> "智能极速"
        StreamSourceMode.DEDICATED_ONLY -> "纯净专线"
        StreamSourceMode.PUBLIC_ONLY -> "全球公网"
                    },
                    actionColor = DragonCyan,
                    onClick = remember { { showStreamSourceDialog.value = true } }
                )
                HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)
                SettingsSwitchRow(
                    title = "0.25s 极速起播优化",
                    subtitle = "超低缓冲延迟配置，切台如转动物理收音机旋钮般灵敏无顿挫",
                    checked = isFastBuffer.value,
                    onCheckedChange = { viewModel.setFastBuffer(it) }
                )
                HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)
                SettingsSwitchRow(
                    title = "启动时自动播放电台",
                    subtitle = "开启后打开应用立即播放电台；关闭后应用准备就绪但不立即发出声音",
                    checked = isAutoPlayOnLaunch.value,
                    onCheckedChange = { viewModel.setAutoPlayOnLaunch(it) }
                )
                HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)
                SettingsSwitchRow(
                    title = "记忆收听进度与播放列表",
                    subtitle = "下次打开应用时自动恢复最后收听的电台频道、模式场景与播放队列",
                    checked = isPlaybackMemoryEnabled.value,
                    onCheckedChange = { viewModel.setPlaybackMemoryEnabled(it) }
                )
                HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)
                // valueText is a constant string, not read from any state, so this row always
                // shows the same value whatever the settings are.
                SettingsInfoRow(
                    title = "音频设备拔出自动暂停",
                    subtitle = "拔出耳机或断开车载蓝牙时静默暂停，避免公共场合声音外放",
                    valueText = "已开启"
                )
                HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)
                // Like the row above, this is display-only: it has no click or change handler.
                SettingsInfoRow(
                    title = "车载 MediaSession 控制",
                    subtitle = "全面集成 Android 原生媒体中心，支持方向盘按键与锁屏切台",
                    valueText = "已就绪"
                )
            }
        }
}
