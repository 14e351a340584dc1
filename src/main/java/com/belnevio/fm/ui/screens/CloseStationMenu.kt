/*
 * Collapses the station menu when invoked, by writing false to the expanded-state flag it holds.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseStationMenu(
    private val menuExpandedState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpandedState.value = false
    }
}
