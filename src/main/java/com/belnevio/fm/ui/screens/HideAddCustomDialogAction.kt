/*
 * Closes the add-custom-station dialog by setting its shared visibility flag to false.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAddCustomDialogAction(
    private val showAddCustomDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddCustomDialog.value = false
    }
}
