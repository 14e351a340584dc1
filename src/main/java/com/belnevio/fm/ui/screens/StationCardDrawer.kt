/*
 * Fills a rounded card with a radial glow of the station's ambient color that fades to
 * transparent.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

private class StationCardDrawer(
  private val stationAmbient: Color,
  private val isDark: Boolean,
) : Function1<DrawScope, Unit> {
  override fun invoke(drawScope: DrawScope) {
    // Dark theme uses alphas 0.52 and 0.22, light 0.38 and 0.14; radius is 65% of width, so 260 px
    // on a 400 px card.
    val bgBrush: Brush = Brush.radialGradient(colors = listOf(stationAmbient.copy(if (isDark) 0.52F else 0.38F),
        stationAmbient.copy(if (isDark) 0.22F else 0.14F), Color.Transparent),
        radius = drawScope.size.width * 0.65F)
    val r: Float = with(drawScope) { Dp(36F).toPx() }
    drawScope.drawRoundRect(brush = bgBrush, cornerRadius = CornerRadius(r, r))
  }
}
