/*
 * Draws the compact speed-test button row: a small spinner with a progress label while a test
 * runs, otherwise a speed icon with a label. The latency map only drives styling here, choosing
 * the label text and turning both icon and text to the primary color once any result exists.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.ui.theme.DragonTheme

@Composable
internal fun SpeedTestRowContent(
    isSpeedTesting: Boolean,
    latencies: Map<String, Long>
) {
    Row(
        modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While testing, the latencies map is not read at all, so earlier results do not change
        // this look.
        if (isSpeedTesting) {
            CircularProgressIndicator(modifier = Modifier.size(13.dp), color = DragonTheme.primary, strokeWidth = 1.8.dp)
            Spacer(modifier = Modifier.width(5.dp))
            Text("测速中...", color = DragonTheme.primary, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
        } else {
            Icon(Icons.Outlined.Speed, "Speed Test", modifier = Modifier.size(13.dp), tint = if (latencies.isNotEmpty()) DragonTheme.primary else DragonTheme.textPrimary)
            Spacer(modifier = Modifier.width(4.dp))
            // An empty map shows the first-run label; any entry, even a single one, switches to
            // the retest label and the primary color.
            Text(if (latencies.isEmpty()) "测速" else "重新测速", color = if (latencies.isNotEmpty()) DragonTheme.primary else DragonTheme.textPrimary, fontSize = 11.5.sp, fontWeight = FontWeight.Medium)
        }
    }
}
