/*
 * Returns a layout callback that stores the latest grid coordinates in state each time it is
 * called.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal fun GridCoordinatesUpdater(gridCoordinatesState: MutableState<LayoutCoordinates?>): (LayoutCoordinates) -> Unit = {
    gridCoordinatesState.value = it
}
