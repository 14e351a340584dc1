/*
 * Ends a drag by clearing the dragging station and its drag distance, then hands the reordered
 * local playlist to the callback, which is skipped when null.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.data.model.RadioStation

private class DropReorderAction(private val onReorderPlaylist: ((List<RadioStation>) -> Unit)?, private val draggingStationId: MutableState<String?>, private val dragAccumulatedY: MutableState<Float>, private val localPlaylist: MutableState<List<RadioStation>>) : () -> Unit {
    override fun invoke() {
        draggingStationId.value = null
        dragAccumulatedY.value = 0f
        onReorderPlaylist?.invoke(localPlaylist.value)
    }
}
