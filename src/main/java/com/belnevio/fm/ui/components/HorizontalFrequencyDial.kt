/*
 * Draws a horizontal FM tuner strip that keeps a target frequency in local state and springs a
 * needle and a numeric readout toward it. Taps and drags on the strip map the pointer's x position
 * linearly onto 87.5–108.0 MHz and round to 0.1 MHz. Each result goes through retune, which
 * updates the local target and reports the value to onFrequencyChanged. A Canvas draws 41 ticks
 * and the needle at the animated position, and a row of band labels is laid over the strip's
 * bottom edge. When the caller passes a different currentFreqMhz, the local target is reset to it.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed
import kotlin.math.round

@Composable
fun HorizontalFrequencyDial(
    currentFreqMhz: Float = 99.3f,
    onFrequencyChanged: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // These bounds drive both the pointer-to-frequency mapping and the needle placement, so the
    // two stay inverse to each other; freqRange is 20.5 MHz.
    val minFreq = 87.5f
    val maxFreq = 108.0f
    val freqRange = maxFreq - minFreq

    // The state is keyed on currentFreqMhz, so a new caller value recreates it, clamped into the
    // band (110.0 becomes 108.0). If the caller passes the same value again, the state is kept and
    // the user's last tap or drag target stays in place.
    var rawTargetFreq by remember(currentFreqMhz) { mutableFloatStateOf(currentFreqMhz.coerceIn(minFreq, maxFreq)) }
    // The gesture handlers below outlive recompositions; through this they set the current target
    // and call the current callback.
    val retune by rememberUpdatedState { freq: Float ->
        rawTargetFreq = freq
        onFrequencyChanged(freq)
    }

    // The needle and the readout text both follow this animated value, so the readout shows
    // intermediate frequencies while the spring settles. The damping ratio is below 1, so the
    // value can briefly overshoot the target.
    val animatedFreq by animateFloatAsState(
        targetValue = rawTargetFreq,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 380f),
        label = "tuner_needle_anim"
    )

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = DragonTheme.glassSurface,
        border = BorderStroke(1.dp, DragonTheme.glassBorder)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Radio,
                        contentDescription = "Tuner Dial",
                        modifier = Modifier.size(15.dp),
                        tint = DragonTheme.primary
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "FM 调频电波刻度标尺",
                        color = DragonTheme.textPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = DragonTheme.primary.copy(alpha = 0.14f),
                    border = BorderStroke(0.5.dp, DragonTheme.primary.copy(alpha = 0.4f))
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.5.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(5.dp)
                                .clip(CircleShape)
                                .background(LiveRed)
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = "%.1f".format(animatedFreq),
                            color = DragonTheme.primary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            text = "MHz",
                            color = DragonTheme.primary.copy(alpha = 0.8f),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            // The Box stacks the Canvas and the label row, and it carries both gesture detectors.
            // Those detectors are keyed on Unit, so they are never restarted and reach fresh state
            // only through retune.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (DragonTheme.isDark) Color(0xF206080D) else Color(0x180F172A)
                    )
                    .border(0.5.dp, DragonTheme.glassBorder, RoundedCornerShape(10.dp))
                    .pointerInput(Unit) {
                        // For a tap at half the width, 0.5 × 20.5 = 10.25 gives 97.75. Then 977.5
                        // is rounded half-to-even to 978, which yields 97.8. Taps at the left and
                        // right edges give 87.5 and 108.0.
                        detectTapGestures(
                            onTap = { offset ->
                                val newPercentage = (offset.x / size.width).coerceIn(0f, 1f)
                                val calculatedFreq = minFreq + (newPercentage * freqRange)
                                val roundedFreq = round(calculatedFreq * 10f) / 10f
                                retune(roundedFreq)
                            }
                        )
                    }
                    .pointerInput(Unit) {
                        // A drag retunes on every move event after touch slop, not on the initial
                        // press. The callback may therefore receive the same rounded value several
                        // times in a row.
                        detectDragGestures(
                            onDrag = { change, _ ->
                                change.consume()
                                val newPercentage =
                                    (change.position.x / size.width).coerceIn(0f, 1f)
                                val calculatedFreq = minFreq + (newPercentage * freqRange)
                                val roundedFreq = round(calculatedFreq * 10f) / 10f
                                retune(roundedFreq)
                            }
                        )
                    }
            ) {
                // Theme colors are read here, during composition, and captured as plain values for
                // the draw block below.
                val primaryColor = DragonTheme.primary
                val textSecColor = DragonTheme.textSecondary

                Canvas(modifier = Modifier.fillMaxSize()) {
                    val canvasWidth = size.width
                    val canvasHeight = size.height

                    // Forty intervals give 41 ticks including both ends, each 20.5 / 40 = 0.5125
                    // MHz apart. Major ticks therefore fall every 2.05 MHz, not on whole-MHz
                    // values.
                    val wavelengthStepsCount = 40
                    for (i in 0..wavelengthStepsCount) {
                        val x = (i.toFloat() / wavelengthStepsCount.toFloat()) * canvasWidth
                        // Every multiple of 4 is also even, so the when blocks below test
                        // isMajorStep first. This gives 11 major, 10 half and 20 minor ticks.
                        val isMajorStep = i % 4 == 0
                        val isHalfStep = i % 2 == 0

                        // Ticks hang down from the top edge as fractions of the strip height,
                        // which leaves the lower part free for the labels.
                        val tickLength = when {
                            isMajorStep -> canvasHeight * 0.55f
                            isHalfStep -> canvasHeight * 0.35f
                            else -> canvasHeight * 0.2f
                        }

                        val tickStrokeWidth = when {
                            isMajorStep -> 2.dp.toPx()
                            isHalfStep -> 1.2.dp.toPx()
                            else -> 0.8.dp.toPx()
                        }

                        val tickColor = when {
                            isMajorStep -> primaryColor.copy(alpha = 0.75f)
                            isHalfStep -> primaryColor.copy(alpha = 0.40f)
                            else -> textSecColor.copy(alpha = 0.25f)
                        }

                        drawLine(
                            color = tickColor,
                            start = Offset(x, 0f),
                            end = Offset(x, tickLength),
                            strokeWidth = tickStrokeWidth,
                            cap = StrokeCap.Round
                        )
                    }

                    // This uses the same linear mapping as the gestures, run in reverse. The clamp
                    // keeps an overshooting spring from pushing the needle past either edge of the
                    // canvas.
                    val currentTunerX =
                        ((animatedFreq - minFreq) / freqRange).coerceIn(0f, 1f) * canvasWidth
                    // The wide translucent stroke is drawn first so that the narrow solid stroke
                    // at 228 paints over it, forming a glow around the needle.
                    drawLine(
                        color = LiveRed.copy(alpha = 0.45f),
                        start = Offset(currentTunerX, 0f),
                        end = Offset(currentTunerX, canvasHeight),
                        strokeWidth = 6.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = LiveRed,
                        start = Offset(currentTunerX, 0f),
                        end = Offset(currentTunerX, canvasHeight),
                        strokeWidth = 2.5.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                }

                // The six labels are spread by SpaceBetween inside a padded row. Their positions
                // come from the row layout, not from the frequency-to-x mapping used for ticks and
                // the needle.
                val marks = listOf("88", "92", "96", "100", "104", "108")
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The labels use a monospace font, like the readout, so the digits have equal
                    // widths.
                    marks.forEach { label ->
                        Text(
                            text = label,
                            color = textSecColor.copy(alpha = 0.7f),
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }
}
