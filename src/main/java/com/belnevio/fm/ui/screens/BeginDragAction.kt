/*
 * Starts a drag on one station: hides any revealed delete button, marks this station as the one
 * being dragged and resets the accumulated drag distance.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.data.model.RadioStation

private class BeginDragAction(private val station: RadioStation, private val revealedDeleteStationId: MutableState<String?>, private val draggingStationId: MutableState<String?>, private val dragAccumulatedY: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        revealedDeleteStationId.value = null
        draggingStationId.value = station.id
        dragAccumulatedY.value = 0f
    }
}
