/*
 * Graphics-layer block that sets a halo's opacity: the pulsing value while playing, a fixed 0.4
 * otherwise.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

private class HaloAlphaLayer(
  private val isPlaying: Boolean,
  private val haloPulse: State<Float>,
) : Function1<GraphicsLayerScope, Unit> {
  override fun invoke(layerScope: GraphicsLayerScope) {
    layerScope.alpha = if (isPlaying) haloPulse.value else 0.4F
  }
}
