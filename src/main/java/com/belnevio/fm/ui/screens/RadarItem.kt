/*
 * Draws one clickable rounded card labelled "Radar" for a lazy list. A click runs the onOpenRadar
 * callback given at construction; the class keeps no state of its own.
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

private class RadarItem(
    private val onOpenRadar: () -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Corners and border use fixed 14 dp and 1 dp sizes, and both colors come from the theme's
        // glass values, matching the library card.
        Surface(
            onClick = onOpenRadar,
            shape = RoundedCornerShape(14.dp),
            color = DragonTheme.glassSurface,
            border = BorderStroke(
                1.dp,
                DragonTheme.glassBorder,
            ),
            content = {
                Text(text = "Radar")
            },
        )
    }
}
