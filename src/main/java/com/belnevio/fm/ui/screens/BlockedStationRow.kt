/*
 * Lays out one blocked station as a horizontal row. The name sits on the left, and a small red
 * text button on the right calls onUnblock with the station's id.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed

internal class BlockedStationRow(
    private val name: String,
    private val onUnblock: (String) -> Unit,
    private val id: String,
) {
    @Composable
    operator fun invoke() {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name all the width the button leaves free. With one line
                // and an ellipsis, a long name is cut short and cannot push the button off the
                // row.
                Text(name, color = DragonTheme.textPrimary, fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
                // The id is captured when the row is built, so each button reports its own
                // station.
                TextButton(onClick = { onUnblock(id) }) {
                    Text("移除", color = LiveRed, fontSize = 11.sp)
                }
            }
    }
}
