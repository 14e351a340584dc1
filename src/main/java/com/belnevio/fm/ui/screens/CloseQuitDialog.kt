/*
 * Callback that hides the quit confirmation by setting its shared flag to false.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseQuitDialog(
    private val showQuitConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showQuitConfirm.value = false
    }
}
