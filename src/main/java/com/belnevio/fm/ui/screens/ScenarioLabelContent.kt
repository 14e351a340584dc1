/*
 * Draws one scenario's label as small, bold, padded text. The caller supplies the label and a flag
 * saying whether it is the current scenario. The current scenario's label uses a fixed dark
 * colour, and every other label uses the theme's secondary text colour.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

@Composable
internal fun ScenarioLabelContent(
    isCur: Boolean,
    label: String,
) {
    Text(
        text = label,
        color = if (isCur) Color(0xFF0F172A) else DragonTheme.textSecondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
    )
}
