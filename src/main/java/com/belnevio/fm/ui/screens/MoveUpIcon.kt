/*
 * Draws a 16dp up-arrow icon, labelled "Move Up", whose tint shows whether the given index can
 * move up.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class MoveUpIcon(
    private val index: Int
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material3.Icon(
            androidx.compose.material.icons.Icons.Outlined.KeyboardArrowUp,
            "Move Up",
            androidx.compose.ui.Modifier.size(16.dp),
            if (index > 0) com.belnevio.fm.ui.theme.DragonTheme.textPrimary else com.belnevio.fm.ui.theme.DragonTheme.textSecondary.copy(
                alpha = 0.2f
            )
        )
    }


}
