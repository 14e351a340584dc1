/*
 * Animates a phase from 0 to 2π every 2.4 s and redraws the canvas with it on each frame. The
 * nested wave helper samples a sine along the width into a Path. Every wave shares the phase, the
 * midline and the amplitude, and differs only in shift, scale, colour and direction.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.sin

/**
 * Flowing wave under the now-playing card: two sine waves in [primaryColor] and [secondaryColor]
 * that drift while playing and lie flat when paused; [mirrored] adds the primary wave reflected.
 */
@Composable
fun WaveFlowRhythmVisualizer(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    primaryColor: Color,
    secondaryColor: Color,
    mirrored: Boolean = false
) {
    // The transition keeps running while paused. Only the amplitude drops to zero, so the drawn
    // waves stop moving without the animation stopping.
    val phase by rememberInfiniteTransition(label = "waveFlow").animateFloat(
        initialValue = 0f,
        targetValue = (2 * PI).toFloat(),
        animationSpec = infiniteRepeatable(tween(2400, easing = LinearEasing), RepeatMode.Restart),
        label = "wavePhase"
    )
    Canvas(modifier = modifier) {
        val mid = size.height / 2
        // The amplitude is 38% of the height, so a full-scale wave spans 76% of it around the
        // middle. The 0.6-scale wave spans about 46%.
        val amplitude = if (isPlaying) size.height * 0.38f else 0f
        fun wave(shift: Float, scale: Float, color: Color, flip: Float) {
            val path = Path().apply { moveTo(0f, mid) }
            val steps = 48
            for (i in 0..steps) {
                val x = size.width * i / steps
                // The argument covers two full periods across the width: at i=12 of 48 it is
                // 2π·12/48·2 = π, a quarter of the way along. A flip of -1 mirrors the wave about
                // mid.
                val y = mid + flip * amplitude * scale * sin(2 * PI * i / steps * 2 + phase + shift).toFloat()
                path.lineTo(x, y)
            }
            drawPath(path, color, style = Stroke(width = 2.5f))
        }
        wave(0f, 1f, primaryColor.copy(alpha = 0.85f), 1f)
        wave(1.3f, 0.6f, secondaryColor.copy(alpha = 0.6f), 1f)
        if (mirrored) wave(0f, 1f, primaryColor.copy(alpha = 0.35f), -1f)
        // With zero amplitude every path already lies on mid. This extra 2px line at alpha 0.4
        // makes the paused state visible as a flat line.
        if (!isPlaying) drawLine(primaryColor.copy(alpha = 0.4f), Offset(0f, mid), Offset(size.width, mid), 2f)
    }
}
