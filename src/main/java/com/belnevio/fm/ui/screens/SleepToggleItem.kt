/*
 * Draws a clickable sleep card for a lazy list whose colors and label depend on sleepTimerSec. A
 * click runs onToggleSleepMode; the class keeps no state, so the card changes only when it is
 * built again with a new value.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.DragonGold

private class SleepToggleItem(
    private val onToggleSleepMode: () -> Unit,
    private val sleepTimerSec: Int?,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        val shape = RoundedCornerShape(14.dp)
        // Highlighted in gold while a sleep timer is running
        val surfaceColor = if (sleepTimerSec != null) {
            // Gold at 18% alpha, so the card is tinted rather than filled solid.
            DragonGold.copy(alpha = 0.18f)
        } else {
            DragonTheme.glassSurface
        }
        val borderColor = if (sleepTimerSec != null) DragonGold else DragonTheme.glassBorder
        Surface(
            onClick = onToggleSleepMode,
            shape = shape,
            color = surfaceColor,
            border = BorderStroke(1.dp, borderColor),
            content = {
                Text(text = sleepTimerSec?.let { "${it / 60}:${(it % 60).toString().padStart(2, '0')}" } ?: "Sleep")
            },
        )
    }
}
