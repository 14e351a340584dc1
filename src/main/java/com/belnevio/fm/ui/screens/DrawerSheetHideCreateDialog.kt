/*
 * Sets the shared create-dialog MutableState to false each time it is invoked.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class DrawerSheetHideCreateDialog(private val showCreateDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showCreateDialog.value = false }
}
