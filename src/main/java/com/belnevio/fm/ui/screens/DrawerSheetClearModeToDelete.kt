/*
 * Sets the shared pending-delete MutableState to null each time it is invoked.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class DrawerSheetClearModeToDelete(private val modeToDelete: MutableState<DrawerModeItem?>) : () -> Unit {
    override fun invoke() { modeToDelete.value = null }
}
