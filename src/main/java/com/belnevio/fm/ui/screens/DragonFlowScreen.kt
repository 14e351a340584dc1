package com.belnevio.fm.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.dragonCyan

// ── EQ Wave Animation ──────────────────────────────────────────────────────────

// Three bars that pulse while playing and stay short and dimmed when paused.
@Composable
fun AudioEqualizerWave(
    isPlaying: Boolean,
    color: Color = dragonCyan,
    modifier: Modifier = Modifier
) {
    if (!isPlaying) {
        // 13dp fits three 2.5dp bars plus two 2.5dp gaps (12.5dp).
        Canvas(modifier = modifier.size(13.dp, 18.dp)) {
            val barW = 2.5.dp.toPx()
            val gap  = 2.5.dp.toPx()
            val r    = CornerRadius(1.dp.toPx())
            val staticHeights = listOf(6.dp.toPx(), 8.dp.toPx(), 5.dp.toPx())
            for (i in 0 until 3) {
                val barH = staticHeights[i]
                // Bars are bottom-aligned, e.g. 18dp − 6dp puts the top at 12dp.
                val top  = size.height - barH
                drawRoundRect(
                    color   = color.copy(alpha = 0.35f),
                    topLeft = Offset(i * (barW + gap), top),
                    size    = Size(barW, barH),
                    cornerRadius = r
                )
            }
        }
    } else {
        // The transition exists only in this branch, so pausing stops it and resuming restarts the
        // heights from their initial values.
        val inf = rememberInfiniteTransition(label = "equalizer")
        // Durations of 380, 480 and 340 ms differ, so the bars drift out of step instead of moving
        // together; Reverse makes each bar rise and fall without jumping back.
        val h1 by inf.animateFloat(4f, 16f,  infiniteRepeatable(tween(380, easing = LinearEasing), RepeatMode.Reverse), label = "bar1")
        val h2 by inf.animateFloat(16f, 6f,  infiniteRepeatable(tween(480, easing = LinearEasing), RepeatMode.Reverse), label = "bar2")
        // Bar 3 peaks at 18dp, the full canvas height, so a larger target would draw past the top
        // edge.
        val h3 by inf.animateFloat(8f, 18f,  infiniteRepeatable(tween(340, easing = LinearEasing), RepeatMode.Reverse), label = "bar3")
        Canvas(modifier = modifier.size(13.dp, 18.dp)) {
            val barW = 2.5.dp.toPx()
            val gap  = 2.5.dp.toPx()
            val r    = CornerRadius(1.dp.toPx())
            // Animated heights are in dp
            for ((i, barH) in listOf(h1.dp.toPx(), h2.dp.toPx(), h3.dp.toPx()).withIndex()) {
                val top = size.height - barH
                drawRoundRect(
                    color   = color,
                    topLeft = Offset(i * (barW + gap), top),
                    size    = Size(barW, barH),
                    cornerRadius = r
                )
            }
        }
    }
}
