/*
 * Draws one entry of the blocked-station list. It reads the id and name stored at the given index
 * of the shared items list, then wraps a BlockedStationRow in a full-width surface with rounded
 * corners and a thin border.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonTheme

class BlockedStationItemContent(
    private val items: List<Any>,
    private val onUnblock: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry pairs the station id with its display name.
        val (id, name) = items[index] as Pair<String, String>
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = DragonTheme.glassSurface,
                border = BorderStroke(0.5.dp, DragonTheme.glassBorder),
            ) {
                // The row is created again on every composition and invoked right away. It
                // receives the id, so its button passes the id, not the name, to onUnblock.
                BlockedStationRow(name = name, onUnblock = onUnblock, id = id)()
            }
    }
}
