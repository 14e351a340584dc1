/*
 * Draws one scenario pill and decides what its click does. The click action checks isCountryPicker
 * first, so a country-picker pill never reports its scenarioKey.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * The country-picker pill opens the picker; every other pill selects its scenario key.
 */
internal class ScenarioPillClickAction(
    private val item: ScenarioPillItem,
    private val onOpenCountryPicker: () -> Unit,
    private val onSelectScenario: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Only one of the two callbacks runs per click.
        if (item.isCountryPicker) onOpenCountryPicker() else onSelectScenario(item.scenarioKey)
    }
}

@Composable
internal fun ScenarioPillContent(item: ScenarioPillItem, selected: Boolean) {
    // One colour serves both the icon tint and the text, and selection also switches the weight
    // from Medium to Bold.
    val color = if (selected) DragonTheme.primary else DragonTheme.textSecondary
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(item.icon, contentDescription = null, tint = color, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(5.dp))
        Text(item.title, color = color, fontSize = 12.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}
