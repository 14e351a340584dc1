/*
 * Draws the settings panel body from observed state: a theme picker, a four-step font-size picker,
 * and two action rows separated by thin dividers. Reading currentTheme and fontScale during
 * composition makes every chip recompose when either value changes. Taps go back to MainViewModel
 * or flip showAddCustomDialog, so this code holds no selection of its own. invoke emits its
 * sections as siblings with no wrapper of its own, so their stacking depends on the layout that
 * calls it.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.ThemePreset
import com.belnevio.fm.ui.viewmodel.MainViewModel

/**
 * Holds state handles and callbacks rather than raw values, so one instance can be kept while the
 * values behind the State objects change and invoke still reads the latest ones.
 */
class SettingsScreenBody(
    private val currentTheme: State<ThemePreset>,
    private val viewModel: MainViewModel,
    private val fontScale: State<Float>,
    private val showAddCustomDialog: MutableState<Boolean>,
    private val context: Context
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "界面视觉主题", color = DragonTheme.textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = "当前选择：${currentTheme.value.title}", color = DragonTheme.textSecondary, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(12.dp))
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One chip per preset, in ThemePreset.entries order; adding an enum entry adds a
                // chip with no change here.
                ThemePreset.entries.forEach { preset ->
                    val selected = preset.id == currentTheme.value.id
                    // The clip comes before clickable so the press ripple stays inside the rounded
                    // corners that shape and border also use.
                    Surface(
                        modifier = Modifier
                            
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(onClick = SetThemeAction(viewModel, preset))
                            ,
                        shape = RoundedCornerShape(10.dp),
                        color = if (selected) {
                            DragonTheme.primary.copy(alpha = 0.15f)
                        } else {
                            DragonTheme.glassSurface
                        },
                        border = androidx.compose.foundation.BorderStroke(
                            width = 1.dp,
                            color = if (selected) {
                                DragonTheme.primary
                            } else {
                                DragonTheme.glassBorder
                            }
                        )
                    ) {
                        Text(
                            text = preset.title,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            color = if (selected) {
                                DragonTheme.primary
                            } else {
                                DragonTheme.textPrimary
                            },
                            fontSize = 12.5.sp,
                            fontWeight = if (selected) {
                                FontWeight.Bold
                            } else {
                                FontWeight.Medium
                            }
                        )
                    }
                }
            }
        }

        // Each divider is a direct sibling of the columns, so its width and position come from the
        // caller's layout.
        HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)

        Column(
            modifier = Modifier
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight pushes the current-size label on the right to the end of the row.
                Text(
                    text = "界面字体大小调节",
                    modifier = Modifier.weight(1f),
                    color = DragonTheme.textPrimary,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold
                )
                // Labels the live scale by range, so a value between presets still gets a name;
                // for example 1.12 fails <= 1.05, passes <= 1.18, and shows the comfortable 112%
                // text, while 0.95 falls in the standard band.
                Text(
                    text = when {
                        fontScale.value <= 0.9f -> "紧凑 (88%)"
                        fontScale.value <= 1.05f -> "标准 (100%)"
                        fontScale.value <= 1.18f -> "舒适 (112%)"
                        else -> "特大 (125%)"
                    },
                    color = DragonTheme.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "完美自适应不同屏幕尺寸与横竖屏模式，防止文字溢出或卡片截断",
                color = DragonTheme.textSecondary,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Each triple is the chip label, the scale sent to the view model, and the percentage
            // caption. The list is rebuilt on every recomposition of this block.
            val options = listOf(
                Triple("紧凑", 0.88f, "88%"),
                Triple("标准", 1.0f, "100%"),
                Triple("舒适", 1.12f, "112%"),
                Triple("特大", 1.25f, "125%")
            )
            // The four chips share the row width equally through weight(1f), so the captions have
            // to stay short enough for narrow screens.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                options.forEach { (label, value, sub) ->
                    val selected = kotlin.math.abs(fontScale.value - value) < 0.05f
                    // This Surface overload takes onClick itself, so no clickable modifier is
                    // needed. Each tap sends the preset's exact value, which snaps any in-between
                    // scale back to a listed step.
                    Surface(
                        onClick = { viewModel.setFontScale(value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        color = if (selected) {
                            DragonTheme.primary.copy(alpha = 0.16f)
                        } else {
                            DragonTheme.glassSurface
                        },
                        border = androidx.compose.foundation.BorderStroke(
                            width = 1.dp,
                            color = if (selected) {
                                DragonTheme.primary
                            } else {
                                DragonTheme.glassBorder
                            }
                        )
                    ) {
                        // Stacks the label over its percentage caption, centred inside the chip,
                        // with the caption dimmed against the label.
                        Column(
                            modifier = Modifier
                                .padding(vertical = 10.dp, horizontal = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = label,
                                color = if (selected) DragonTheme.primary else DragonTheme.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                            )
                            Text(
                                text = sub,
                                color = if (selected) DragonTheme.primary.copy(alpha = 0.8f) else DragonTheme.textSecondary,
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }

        HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)

        // The remember keeps one lambda instance across recompositions, so SettingsActionRow sees
        // a stable onClick. The lambda only sets the shared flag to true, so opening and closing
        // the dialog happen wherever that flag is read.
        val onAddCustom = remember { { showAddCustomDialog.value = true } }
        SettingsActionRow(
            title = "添加自定义网络广播流",
            subtitle = "手动添加支持 M3U8、MP3、AAC 格式的私有或小众电台",
            actionText = "添加流",
            onClick = onAddCustom
        )

        HorizontalDivider(thickness = 0.5.dp, color = DragonTheme.glassBorder)

        // This callback is not remembered, so a fresh lambda is passed on each recomposition. It
        // forwards straight to the view model's restore action with no confirmation step here.
        SettingsActionRow(
            title = "恢复全部默认收听场景",
            subtitle = "若误删了「潮流通勤」「晚间助眠」等预设模式，可一键重置",
            actionText = "一键恢复",
            onClick = { viewModel.restoreDefaultScenarios() }
        )
    }
}
