/*
 * Closes the save-mode dialog by writing false into the shared Compose state that holds whether
 * the dialog is shown.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissSaveModeDialog(
    private val showSaveModeDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Goes through the private property, which writes straight to the shared state.
        showSaveModeDialog = false
    }

    private var showSaveModeDialog: Boolean
        get() = showSaveModeDialogValue
        set(value) = setShowSaveModeDialogValue(value)

    private val showSaveModeDialogValue: Boolean
        get() = showSaveModeDialogState.value

    private fun setShowSaveModeDialogValue(value: Boolean) {
        showSaveModeDialogState.value = value
    }
}
