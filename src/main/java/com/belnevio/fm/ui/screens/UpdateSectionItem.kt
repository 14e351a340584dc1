/*
 * Draws the version and update section of a settings list as a header plus one card of three rows.
 * The version name and code come from the view model. The update row reads a shared check-result
 * state, so its button label changes while a check runs. The repository row hands its tap to a
 * callback the caller supplies, and the about row sets a flag the caller owns to open a dialog.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.data.model.UpdateCheckResult
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.viewmodel.MainViewModel

// 版本与开源更新项
internal class UpdateSectionItem(
    private val viewModel: MainViewModel,
    private val openGiteeRepo: () -> Unit,
    private val updateCheckResult: State<UpdateCheckResult>,
    private val showAboutDialog: MutableState<Boolean>
) {
    /**
     * Renders the version row, the repository link row and the about row, then an 18dp gap below
     * the card.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsSectionHeader(title = "版本与开源更新", icon = Icons.Default.SystemUpdate)
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            // The label changes only for the Checking case, and any other result shows the plain
            // check label. Since the label reads updateCheckResult.value, the row redraws whenever
            // that state changes.
            SettingsActionRow(
                title = "检查新版本",
                subtitle = "当前版本: v${viewModel.getCurrentVersionName()} (Build ${viewModel.getCurrentVersionCode()}) · 自动同步 Gitee 发行版",
                actionText = if (updateCheckResult.value is UpdateCheckResult.Checking) "检查中..." else "检查更新",
                actionColor = com.belnevio.fm.ui.theme.DragonTheme.primary,
                onClick = { viewModel.checkForUpdates(true) }
            )
            // The divider colour is read once from the theme and reused by both dividers in this
            // card.
            val glassBorder = DragonTheme.glassBorder
            HorizontalDivider(color = glassBorder, thickness = 0.5.dp)
            SettingsActionRow(
                title = "Gitee 开源项目",
                subtitle = "https://code.example/owner/radio-project",
                actionText = "访问",
                actionColor = DragonCyan,
                onClick = openGiteeRepo
            )
            HorizontalDivider(color = glassBorder, thickness = 0.5.dp)
            SettingsActionRow(
                title = "关于作者与公众号",
                subtitle = "星河工坊 · 微信公众号",
                actionText = "查看",
                actionColor = DragonTheme.primary,
                onClick = { showAboutDialog.value = true }
            )
        }
        Spacer(Modifier.height(18.dp))
    }
}
