/*
 * Shows one blocked tag as a compact row: the tag text, then a small red close icon; tapping the
 * icon hands that same tag string to onUnblock.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed

/**
 * Holds no state of its own, so removing the tag from whatever list feeds these rows is left
 * entirely to onUnblock.
 */
@Composable
internal fun BlockedTagRow(
    tag: String,
    onUnblock: (String) -> Unit,
) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(tag, color = DragonTheme.textPrimary, fontSize = 12.sp)
        Spacer(Modifier.width(4.dp))
        // Only this 14dp icon is clickable, not the text or the row, so taps elsewhere in the row
        // do nothing.
        Icon(
            Icons.Default.Close, contentDescription = "删除",
            modifier = Modifier.size(14.dp).clickable { onUnblock(tag) },
            tint = LiveRed,
        )
    }
}
