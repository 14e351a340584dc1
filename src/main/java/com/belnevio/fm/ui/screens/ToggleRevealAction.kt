/*
 * Reveals the delete button for this station; only one id is stored, so any previously revealed
 * row closes.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.data.model.RadioStation

private class ToggleRevealAction(private val station: RadioStation, private val revealedDeleteStationId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        revealedDeleteStationId.value = station.id
    }
}
