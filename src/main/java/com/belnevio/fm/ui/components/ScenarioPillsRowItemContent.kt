/*
 * Renders one pill of a lazy scenario row. It picks the item by index, decides whether the pill is
 * selected by matching the item against the selected scenario string, and draws a rounded,
 * clickable Surface whose fill and border follow that state. The click action is built once per
 * item and callback pair, and the label is drawn by ScenarioPillContent.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Item 内容：单个场景 Pill 的 Surface 容器 + 点击行为。
 */
internal class ScenarioPillsRowItemContent(
    private val items: List<ScenarioPillItem>,
    private val selectedScenario: String,
    private val onOpenCountryPicker: () -> Unit,
    private val onSelectScenario: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // A local item is selected whenever the selected string contains this literal, whatever
        // the item's title.
        val selected = if (item.isLocal) {
            selectedScenario.contains("本地")
        } else {
            // Other items match either by title as a substring or by exact key, so the title
            // "Work" also selects on "Work mode".
            selectedScenario.contains(item.title) || selectedScenario == item.scenarioKey
        }
        // A 999.dp radius is larger than half of any pill's height, and Compose caps corner sizes,
        // so both ends come out as full semicircles.
        val shape = RoundedCornerShape(999.dp)
        val containerColor = if (selected) DragonTheme.primary.copy(alpha = 0.16f) else DragonTheme.glassSurface
        val borderColor = if (selected) DragonTheme.primary.copy(alpha = 0.75f) else DragonTheme.glassBorder
        // Keyed on the item and both callbacks, so a new action is built only when one of them
        // changes.
        val onClick = remember(item, onOpenCountryPicker, onSelectScenario) {
            ScenarioPillClickAction(
                item = item,
                onOpenCountryPicker = onOpenCountryPicker,
                onSelectScenario = onSelectScenario
            )
        }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor)
        ) {
            ScenarioPillContent(item = item, selected = selected)
        }
    }
}
