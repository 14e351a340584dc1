/*
 * Renders the content-filter part of a settings list as one lazy-list item: a section header, an
 * 8dp spacer, then a card holding two action rows split by a thin divider. Each row's subtitle is
 * built from the size of a state passed in by the caller, so it recomposes when that state
 * changes. A tap only sets the matching dialog flag to true; showing and dismissing the dialog is
 * left to whoever reads that flag.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonTheme

internal class FilterSectionItem(
    private val blockedStations: State<Map<String, String>>,
    private val showBlockedStationsDialog: MutableState<Boolean>,
    private val blockedTags: State<Set<String>>,
    private val showBlockedTagsDialog: MutableState<Boolean>
) {
    /**
     * Declared as an operator extension on LazyItemScope inside the class, so it can only be
     * called where both this object and a LazyItemScope are receivers, for example inside an item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
            // ── 内容过滤与电台屏蔽 ──
            SettingsSectionHeader(title = "内容过滤与电台屏蔽", icon = Icons.Default.Block)
            Spacer(modifier = Modifier.height(8.dp))
            SettingsCard {
                SettingsActionRow(
                    title = "已屏蔽电台黑名单",
                    subtitle = "管理已拉黑的电台 (${blockedStations.value.size} 个)，漫游时将自动跳过",
                    actionText = "查看管理",
                    onClick = remember { { showBlockedStationsDialog.value = true } }
                )
                HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)
                SettingsActionRow(
                    title = "屏蔽分类与关键词标签",
                    subtitle = "包含所选标签的电台将自动跳过 (${blockedTags.value.size} 个标签)",
                    actionText = "查看管理",
                    onClick = remember { { showBlockedTagsDialog.value = true } }
                )
            }
        }
}
