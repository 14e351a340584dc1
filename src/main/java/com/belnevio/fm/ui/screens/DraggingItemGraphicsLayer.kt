/*
 * Moves the slot being dragged so that it follows the pointer, offset by the grab anchor and by
 * the slot's recorded top-left, and enlarges it with a shadow. When the slot is not being dragged,
 * the layer is left untouched.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DraggingItemGraphicsLayer(private val isDragging: Boolean, private val slotBounds: SnapshotStateMap<Int, Rect>, private val slotIndex: Int, private val dragCurrentPosition: MutableState<Offset>, private val dragTouchAnchor: MutableState<Offset>) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        if (!isDragging) return
        // Move the dragged item from its slot so it follows the pointer, keeping the grab point under it.
        val slotTopLeft = slotBounds[slotIndex]?.topLeft ?: Offset.Zero
        // Example: pointer at (200,300), anchor (20,10) and slot top-left (100,250) give a
        // translation of (80,40).
        val pos = dragCurrentPosition.value - dragTouchAnchor.value
        graphicsLayer.translationX = pos.x - slotTopLeft.x
        graphicsLayer.translationY = pos.y - slotTopLeft.y
        graphicsLayer.scaleX = 1.08f
        graphicsLayer.scaleY = 1.08f
        graphicsLayer.shadowElevation = 32f
    }
}
