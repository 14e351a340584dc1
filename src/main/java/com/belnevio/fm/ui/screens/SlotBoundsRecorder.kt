/*
 * Writes each slot's size and position, measured in the grid's coordinate space, into a shared
 * snapshot map keyed by slot index.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

// Records each slot's bounds relative to the grid so drag positions can be matched to slots.
internal class SlotBoundsRecorder(private val slotBounds: SnapshotStateMap<Int, Rect>, private val slotIndex: Int, private val gridCoordinates: MutableState<LayoutCoordinates?>) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // Recording is skipped until the grid coordinates exist and while either layout is
        // detached, so any earlier entry stays in place.
        val gc = gridCoordinates.value ?: return
        if (!coords.isAttached || !gc.isAttached) return
        val pos = gc.localPositionOf(coords, Offset.Zero)
        slotBounds[slotIndex] = Rect(pos, androidx.compose.ui.geometry.Size(coords.size.width.toFloat(), coords.size.height.toFloat()))
    }
}
