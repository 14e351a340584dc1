/*
 * Renders a header row with a radar button on the left, a library button on the right, and a
 * central pill showing a pulsing live dot, the station's codec and bitrate, and a signal-bar
 * graphic. The caller supplies the optional station and both click callbacks, which the buttons
 * pass straight through. The only state is an infinite transition that drives the dot's opacity.
 * SignalBarsCanvas draws the bars, and the header calls it with all five lit.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.LiveRed

/**
 * "Live Airwaves" header with radar and library buttons.
 *
 * Shows a pulsating red LIVE badge, the station's codec and bitrate,
 * and a signal bar indicator.
 */
@Composable
fun LiveAirwavesHeader(
    modifier: Modifier = Modifier,
    station: RadioStation?,
    onOpenRadar: () -> Unit,
    onOpenLibrary: () -> Unit
) {
    // The transition is remembered across recompositions, so the pulse keeps its phase instead of
    // restarting each time the station changes.
    val infiniteTransition = rememberInfiniteTransition(label = "live_pulse")
    // Alpha moves from 0.35 to 1.0 over 850 ms and then back again, giving a full fade cycle of
    // 1.7 s. Only the dot's colour reads this value.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(850),
            repeatMode = RepeatMode.Reverse
        ),
        label = "alpha_anim"
    )

    // SpaceBetween pins the two 40 dp buttons to the padded edges and leaves the status pill
    // centred between them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ───── Left: radar button ─────
        IconButton(
            onClick = onOpenRadar,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(DragonTheme.glassSurface)
                .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(12.dp))
        ) {
            // Both buttons share the same glass styling; the radar icon is 20 dp and the library
            // icon is 18 dp.
            Icon(
                Icons.Default.Radar,
                contentDescription = "Frequency Radar",
                tint = DragonTheme.textSecondary.copy(alpha = 0.6f),
                modifier = Modifier.size(20.dp)
            )
        }

        // ───── Center: broadcast status ─────
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Row with LIVE badge, and stream codecs metrics
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(DragonTheme.glassSurface)
                    .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(999.dp))
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // LIVE Status
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(LiveRed.copy(alpha = alpha))
                )
                // The label keeps a fixed LiveRed colour, so only the dot beside it pulses. The
                // leading space separates the label from the dot.
                Text(
                    text = " LIVE",
                    color = LiveRed,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.8.sp
                )

                // This separator is drawn at half opacity so it sits visually behind the metrics
                // it divides.
                Text(
                    text = " • ",
                    color = DragonTheme.textSecondary.copy(alpha = 0.5f),
                    fontSize = 11.sp
                )

                // Stream codec and bitrate, with fallbacks when no station is set
                val codecStr = station?.codec ?: "AAC"
                // With no station, the pill reads "AAC HD". With a station, the bitrate gets a K
                // suffix, so a bitrate of 128 becomes "128K", giving text such as "MP3 128K".
                val bitrateStr = station?.let { "${it.bitrate}K" } ?: "HD"

                // The monospace font keeps the width of the metrics steady as the digits change
                // between stations.
                Text(
                    text = "$codecStr $bitrateStr",
                    color = DragonTheme.textPrimary.copy(alpha = 0.9f),
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace
                )

                // Spacer text followed by the signal bars
                Text(
                    text = "  ",
                    fontSize = 10.sp
                )
                // The header passes a fixed count of 5, so every bar is always highlighted no
                // matter which station is playing.
                SignalBarsCanvas(bars = 5)
            }
        }

        // ───── Right: library button ──────
        IconButton(
            onClick = onOpenLibrary,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(DragonTheme.glassSurface)
                .border(1.dp, DragonTheme.glassBorder, RoundedCornerShape(12.dp))
        ) {
            // This button is styled to match the radar button so the row stays symmetric.
            Icon(
                Icons.Default.Wifi,
                contentDescription = "My Library",
                tint = DragonTheme.textSecondary.copy(alpha = 0.6f),
                modifier = Modifier.size(18.dp)
            )
        }
    }
}

/**
 * Five-bar signal-strength indicator; the first [bars] bars are highlighted.
 */
@Composable
fun SignalBarsCanvas(
    modifier: Modifier = Modifier,
    bars: Int = 5
) {
    // The canvas is 16 dp by 11 dp. Five 2.2 dp bars with four 1.2 dp gaps span 15.8 dp, so the
    // bars fit the width.
    Canvas(
        modifier = modifier.size(width = 16.dp, height = 11.dp)
    ) {
        val barWidth = 2.2f.dp.toPx()
        val gap = 1.2f.dp.toPx()

        // The loop always draws five bars. The bars value only picks colours: values of 5 or more
        // light all bars, and 0 or less lights none.
        for (i in 0 until 5) {
            // Heights rise in fifths. Bar 0 is 0.2 of the height (2.2 dp of 11 dp), and bar 4
            // fills the full 11 dp.
            val currentFraction = (i + 1).toFloat() / 5f
            val h = currentFraction * size.height
            val startX = i * (barWidth + gap)
            // Each bar starts at the height minus its own length, so all bars share a bottom
            // baseline and grow upward.
            val startY = size.height - h

            // Bars below the bars count are drawn in cyan. The rest are drawn as faint white
            // tracks.
            drawRoundRect(
                color = if (i < bars) DragonCyan else Color.White.copy(alpha = 0.2f),
                topLeft = Offset(startX, startY),
                size = Size(barWidth, h),
                cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx())
            )
        }
    }
}
