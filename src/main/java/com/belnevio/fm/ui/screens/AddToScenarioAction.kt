/*
 * Binds one station to an add-to-scenario callback, giving a no-argument action that forwards it.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

private class AddToScenarioAction(
    private val onAddToScenario: (RadioStation) -> Unit,
    private val station: RadioStation
) : () -> Unit {
    override fun invoke() { onAddToScenario(station) }
}
