package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belnevio.fm.ui.theme.DragonTheme

/**
 * The color is picked on each composition: a fixed dark ARGB value when DragonTheme.isDark is
 * true, otherwise white.
 */
internal val addToScenarioBottomSheetCreateButtonContent: @Composable (RowScope.() -> Unit) = { Text(
    text = "\u7acb\u5373\u521b\u5efa\u5e76\u6536\u5f55",
    color = if (DragonTheme.isDark) Color(0xFF070B12) else Color.White,
    fontSize = 13.sp,
    fontWeight = FontWeight.Bold
) }
