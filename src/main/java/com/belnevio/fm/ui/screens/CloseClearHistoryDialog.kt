/*
 * Callback that hides the clear-history confirmation by setting its shared flag to false.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseClearHistoryDialog(
    private val showClearHistoryConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showClearHistoryConfirm.value = false
    }
}
