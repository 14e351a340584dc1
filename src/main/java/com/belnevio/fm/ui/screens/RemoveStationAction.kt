/*
 * Deletes a station by its id through the supplied callback, first clearing the revealed delete
 * state so no row stays open.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.data.model.RadioStation

private class RemoveStationAction(private val onRemoveStation: (String) -> Unit, private val station: RadioStation, private val revealedDeleteStationId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        revealedDeleteStationId.value = null
        onRemoveStation(station.id)
    }
}
