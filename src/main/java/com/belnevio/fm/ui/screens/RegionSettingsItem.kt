/*
 * Renders the region part of a settings list: a section header, a gap, then a card with a
 * region-change row and a domestic-only switch. The change row only sets the shared
 * showRegionPicker flag. The switch shows isDomesticOnly and sends each toggle to the view model.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class RegionSettingsItem(
    private val regionDisplayText: String,
    private val showRegionPicker: MutableState<Boolean>,
    private val isDomesticOnly: State<Boolean>,
    private val viewModel: MainViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsSectionHeader(title = "地区与广播定位", icon = Icons.Default.LocationOn)
        Spacer(modifier = Modifier.height(8.dp))
        SettingsCard {
            SettingsActionRow(
                title = "我的偏好地区 (支持选择二级市)",
                subtitle = regionDisplayText,
                actionText = "更换地区",
                onClick = remember { { showRegionPicker.value = true } }
            )
            HorizontalDivider(
                thickness = 0.5.dp,
                color = DragonTheme.glassBorder
            )
            SettingsSwitchRow(
                title = "仅加载国内电台",
                subtitle = "自动过滤海外频段，专注收听央广、省市及各地方高品质广播",
                checked = isDomesticOnly.value,
                onCheckedChange = { viewModel.setDomesticOnly(it) }
            )
        }
    }
}
