package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

/**
 * Passes the whole station, not just its id, to the callback.
 */
private class AddToScenarioAction(private val onAddToScenario: (RadioStation) -> Unit, private val station: RadioStation) : () -> Unit {
    override fun invoke() {
        onAddToScenario(station)
    }
}
