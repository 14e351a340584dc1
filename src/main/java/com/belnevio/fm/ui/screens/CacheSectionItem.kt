/*
 * Draws the storage section of a settings list as a header, a small gap and one card holding two
 * action rows split by a thin divider. The cache row shows the size string it was given and asks
 * the view model to clear the image cache straight away. The history row only sets a confirmation
 * flag that the caller owns and watches, so clearing history waits on that dialog.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.viewmodel.MainViewModel

// 存储与缓存管理项
internal class CacheSectionItem(
    private val cacheDisplay: String,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val historyStations: State<List<RadioStation>>,
    private val showClearHistoryConfirm: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsSectionHeader(title = "存储与缓存管理", icon = Icons.Default.Storage)
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            SettingsActionRow(
                title = "电台台标与封面缓存",
                subtitle = "当前磁盘占用：$cacheDisplay (采用 LRU 自动清理)",
                actionText = "清理缓存",
                onClick = { viewModel.clearImageCache() }
            )
            val glassBorder = DragonTheme.glassBorder
            HorizontalDivider(color = glassBorder, thickness = 0.5.dp)
            // Reading historyStations.value here ties this composable to the history state, so the
            // count redraws when the list changes; with 12 stored stations, the subtitle starts
            // with 12. Only the count comes from state, and the cap and size figures are literal
            // text.
            val historySummary = "已记录 ${historyStations.value.size} 个电台（上限 60 条，约 15 KB）"
            SettingsActionRow(
                title = "收听历史足迹",
                subtitle = historySummary,
                actionText = "清空足迹",
                // 先弹出确认对话框
                onClick = { showClearHistoryConfirm.value = true }
            )
        }
    }
}
