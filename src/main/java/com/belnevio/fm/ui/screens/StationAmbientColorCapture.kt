/*
 * On a successful image load, derives a station color from the loaded drawable for the current
 * theme and caches it in a shared map by station id.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.ui.graphics.Color
import coil.compose.AsyncImagePainter

import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.StationColorExtractor

private class StationAmbientColorCapture(
  private val station: RadioStation,
  private val isDark: Boolean,
  private val stationAmbientColors: MutableMap<String, Color>,
) : Function1<AsyncImagePainter.State.Success, Unit> {
  override fun invoke(it: AsyncImagePainter.State.Success) {
    val c: Color = StationColorExtractor.extractFromDrawable(station.id,
        it.result.drawable, isDark)
    // Replaces any earlier color stored for this id.
    stationAmbientColors.put(station.id, c)
  }
}
