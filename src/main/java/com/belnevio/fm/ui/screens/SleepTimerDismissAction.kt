/*
 * Closes the custom sleep-timer dialog and leaves the typed minutes unchanged.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

class SleepTimerDismissAction(
    private val showCustomDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCustomDialog.value = false
    }
}
