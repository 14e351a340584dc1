/*
 * Sets a graphics layer's Z rotation, in degrees, from the float state's current value each time
 * it runs.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

private class RecogRotationLayerAction(private val rotationState: State<Float>) :
    (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationZ = rotationState.value
    }
}
