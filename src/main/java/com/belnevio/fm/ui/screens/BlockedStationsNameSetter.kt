/*
 * Stores each edit of the station-name text field in the shared inputName state.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class BlockedStationsNameSetter(
    private val inputName: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        inputName.value = text
    }
}
