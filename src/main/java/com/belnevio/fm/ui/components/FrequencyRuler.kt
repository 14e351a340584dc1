/*
 * Shows a small vertical tick ruler next to a frequency readout in MHz. The given frequency drives
 * a spring animation, and the label prints the animated value rather than the target, so the
 * digits glide between values instead of jumping. The ruler does not move with the frequency: its
 * ticks and colours depend only on the canvas size, so only the label reflects tuning. Tick
 * lengths and spacing are fractions of the canvas, so the ruler scales with the height it is
 * given.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonGold
import kotlin.math.abs

/**
 * ============================================================
 *  动态频率标尺组件 (Dynamic Ruler Indicator)
 * ============================================================
 * 竖向微缩刻度尺，中心聚焦金线，
 * 标签随频率变化流畅联动。
 */
@Composable
fun FrequencyRuler(
    modifier: Modifier = Modifier,
    currentFreqMhz: Float = 98.7f
) {
    // 流畅动画同步频率
    val animatedFreq by animateFloatAsState(
        targetValue = currentFreqMhz,
        animationSpec = spring(stiffness = 300f),
        label = "freq_anim"
    )

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp))
            .background(Color(0x330F172A))
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // 竖向刻度小标尺
        Canvas(
            modifier = Modifier
                .width(18.dp)
                .fillMaxHeight(0.32f)
        ) {
            val tickCount = 15
            // Dividing by tickCount - 1 puts the first tick on the top edge and the last exactly
            // on the bottom; with a 140px height the gap is 10px and tick 14 lands at y = 140.
            val tickGap = size.height / (tickCount - 1)
            // Integer division gives 7, the middle of ticks 0 to 14, so the gold line sits at
            // mid-height.
            val centerTick = tickCount / 2

            for (i in 0 until tickCount) {
                val yPos = i * tickGap
                val distanceToCenter = abs(i - centerTick)
                val isMajor = distanceToCenter == 0
                val lineWidth = when {
                    isMajor -> size.width
                    // Even distances from the centre get long ticks and odd ones short, so tick 5
                    // (distance 2) is 65% wide and tick 4 (distance 3) is 35%.
                    distanceToCenter % 2 == 0 -> size.width * 0.65f
                    else -> size.width * 0.35f
                }

                drawLine(
                    color = when {
                        isMajor -> DragonGold
                        // Ticks 5, 6, 8 and 9 are cyan; everything farther out fades to
                        // translucent white.
                        distanceToCenter <= 2 -> DragonCyan.copy(alpha = 0.85f)
                        else -> Color.White.copy(alpha = 0.2f)
                    },
                    start = Offset(0f, yPos),
                    end = Offset(lineWidth, yPos),
                    strokeWidth = if (isMajor) 3.5f else 2f,
                    cap = StrokeCap.Round
                )
            }
        }

        // 实时绑定选台频率
        Column(
            modifier = Modifier.padding(start = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Formats with the default locale and rounds to one decimal, so an animated 98.74
            // shows as 98.7.
            Text(
                text = "%.1f".format(animatedFreq),
                color = DragonGold,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
            )
            Text(
                text = "MHz",
                color = DragonCyan.copy(alpha = 0.85f),
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
