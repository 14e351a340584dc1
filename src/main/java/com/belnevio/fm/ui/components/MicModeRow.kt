/*
 * Draws one centered label row for microphone recognition: a mic icon, a 5 dp gap and a caption.
 * The single micActive flag sets both the shared color and the caption weight, so the icon and
 * text always highlight together. The flag is fixed when the instance is built, so a change of
 * mode needs a new instance to be invoked.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.ui.theme.DragonTheme

internal class MicModeRow(
    private val micActive: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // White when active, otherwise the theme's secondary text color. The same value tints the
        // icon and colors the text.
        val modeTextColor = if (micActive) Color.White else DragonTheme.textSecondary
        Row(
            modifier = Modifier.padding(vertical = 7.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description because the caption next to it carries the
            // meaning.
            Icon(
                imageVector = Icons.Filled.Mic,
                contentDescription = null,
                tint = modeTextColor,
                modifier = Modifier.size(14.dp)
            )
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                text = "麦克风环境识曲",
                color = modeTextColor,
                fontSize = 12.sp,
                fontWeight = if (micActive) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
