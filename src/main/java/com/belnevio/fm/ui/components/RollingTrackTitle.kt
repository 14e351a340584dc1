/*
 * Shows the current track title in one row after a note icon, scrolling it as a marquee when it
 * overflows and copying it to the clipboard with a toast when the row is tapped. When the title is
 * blank, a placeholder ending in stationFallback is shown instead. Tapping then does nothing,
 * because the click handler checks the raw title rather than the displayed text.
 */
package com.belnevio.fm.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

@Composable
fun RollingTrackTitle(
    modifier: Modifier = Modifier,
    title: String,
    stationFallback: String
) {
    val context = LocalContext.current
    // ifBlank also catches titles made only of whitespace, so "  " shows the placeholder ending in
    // stationFallback.
    val displayTitle = title.ifBlank { "正在实时转播空中声波 • $stationFallback" }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                // Copy track title to clipboard on click
                if (title.isNotBlank()) {
                    // The clipboard service is looked up on every tap from the composition's
                    // context, and the cast assumes it is a ClipboardManager.
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // "Radio Track" is only the clip's label; the copied text is always the raw
                    // title, never the placeholder.
                    val clip = ClipData.newPlainText("Radio Track", title)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(context, "已复制当前广播曲目: $title", Toast.LENGTH_SHORT).show()
                }
            }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = Icons.Default.MusicNote,
            contentDescription = "Track",
            modifier = Modifier.size(16.dp),
            tint = DragonTheme.primary
        )
        Spacer(modifier = Modifier.width(6.dp))
        // maxLines = 1 keeps the text on one line so basicMarquee can scroll the overflow, and
        // Int.MAX_VALUE iterations keep it repeating.
        Text(
            text = displayTitle,
            color = DragonTheme.textPrimary.copy(alpha = 0.9f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            modifier = Modifier.basicMarquee(iterations = Int.MAX_VALUE)
        )
    }
}
