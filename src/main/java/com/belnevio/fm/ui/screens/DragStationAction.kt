/*
 * Reorders the local playlist live while a station is dragged, turning the accumulated vertical
 * drag into whole-row moves and carrying the leftover distance into later drag events.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.data.model.RadioStation

private class DragStationAction(private val itemHeightPx: Float, private val dragAccumulatedY: MutableState<Float>, private val localPlaylist: MutableState<List<RadioStation>>, private val station: RadioStation) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        dragAccumulatedY.value = dragAccumulatedY.value + delta
        val currentIndex = localPlaylist.value.indexOfFirst { it.id == station.id }
        // A station that is not in the list, or an empty list, returns here, so coerceIn below
        // never gets an upper bound under zero.
        if (currentIndex == -1) return
        // Move the station by whole item heights and keep the remainder of the drag
        val offset = (dragAccumulatedY.value / itemHeightPx).toInt()
        if (offset != 0) {
            val target = (currentIndex + offset).coerceIn(0, localPlaylist.value.size - 1)
            if (target != currentIndex) {
                val list = localPlaylist.value.toMutableList()
                list.add(target, list.removeAt(currentIndex))
                localPlaylist.value = list
                // Subtracts only the rows actually moved: with 100 px rows, 250 px accumulated and
                // index 1 of 3, target clamps to 2 and 150 px remain.
                dragAccumulatedY.value = dragAccumulatedY.value - (target - currentIndex) * itemHeightPx
            }
        }
    }
}
