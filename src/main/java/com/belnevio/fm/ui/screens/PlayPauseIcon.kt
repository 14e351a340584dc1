/*
 * Draws the play/pause glyph. It shows a pause icon while playback is active and a play arrow
 * otherwise, at 24 dp in the theme's cyan tint.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonCyan

@Composable
internal fun PlayPauseIcon(
    isPlaying: Boolean,
) {
    // The content description is the same for both icons, so accessibility services announce one
    // label whatever the state.
    Icon(
        imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
        contentDescription = "Play/Pause",
        modifier = Modifier.size(24.dp),
        tint = DragonCyan,
    )
}
