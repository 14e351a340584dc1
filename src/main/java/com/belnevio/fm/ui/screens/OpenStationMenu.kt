/*
 * Expands the station menu when invoked, by writing true to the expanded-state flag it holds.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenStationMenu(
    private val menuExpandedState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpandedState.value = true
    }
}
