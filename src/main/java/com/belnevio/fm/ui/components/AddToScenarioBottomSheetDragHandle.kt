/*
 * Provides a stored composable lambda that draws a sheet drag handle: a 36 by 4 dp bar with 12 dp
 * of space above and below it.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Padding comes before size, so the 12.dp sits outside the bar. Clip and background follow size,
 * so they cover only the 36 by 4 area. The 999.dp radius is clamped to half the 4.dp height, which
 * gives fully rounded ends.
 */
internal val addToScenarioBottomSheetDragHandle: @Composable (() -> Unit) = { Box(
    modifier = Modifier
        .padding(horizontal = 0.dp, vertical = 12.dp)
        .size(width = 36.dp, height = 4.dp)
        .clip(RoundedCornerShape(999.dp))
        .background(DragonTheme.textSecondary.copy(alpha = 0.25f))
) }
