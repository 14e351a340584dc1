/*
 * Draws a 16dp down-arrow icon, labelled "Move Down", whose tint shows whether the mode at the
 * given index can move down.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class MoveDownIcon(
    private val index: Int,
    private val allModes: List<DrawerModeItem>
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material3.Icon(
            androidx.compose.material.icons.Icons.Outlined.KeyboardArrowDown,
            "Move Down",
            androidx.compose.ui.Modifier.size(16.dp),
            if (index < allModes.size - 1) com.belnevio.fm.ui.theme.DragonTheme.textPrimary else com.belnevio.fm.ui.theme.DragonTheme.textSecondary.copy(
                alpha = 0.2f
            )
        )
    }


}
