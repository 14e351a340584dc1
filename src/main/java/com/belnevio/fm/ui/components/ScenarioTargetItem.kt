/*
 * Holds one scenario target's title, icon and station count, plus an isCustom flag that defaults
 * to false.
 */
package com.belnevio.fm.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class ScenarioTargetItem(
    val id: String,
    val title: String,
    val iconVector: ImageVector,
    val stationCount: Int,
    val isCustom: Boolean = false
)
