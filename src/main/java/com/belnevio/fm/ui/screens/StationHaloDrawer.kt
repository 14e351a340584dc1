/*
 * Draws two overlapping radial glows of the station's ambient color, stronger in dark theme.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private class StationHaloDrawer(
  private val stationAmbient: Color,
  private val isDark: Boolean,
) : Function1<DrawScope, Unit> {
  override fun invoke(drawScope: DrawScope) {
    // Main glow centered at half width and quarter height, with radius 92% of width, so 368 px on
    // a 400 px wide area.
    drawScope.drawCircle(Brush.radialGradient(listOf(stationAmbient.copy(if (isDark) 0.52F else 0.35F),
        stationAmbient.copy(if (isDark) 0.18F else 0.1F), Color.Transparent),
        Offset(drawScope.size.width * 0.5F, drawScope.size.height * 0.25F),
        drawScope.size.width * 0.92F))
    // Smaller accent toward the top-right corner, radius 55% of width.
    drawScope.drawCircle(Brush.radialGradient(listOf(stationAmbient.copy(if (isDark) 0.26F else 0.15F),
        Color.Transparent), Offset(drawScope.size.width * 0.85F,
        drawScope.size.height * 0.1F), drawScope.size.width * 0.55F))
  }
}
