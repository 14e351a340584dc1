/*
 * Hides the clear-history confirmation when invoked, by writing false to the visibility state it
 * holds.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissClearHistoryConfirm(
    private val showClearHistoryConfirmState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showClearHistoryConfirmState.value = false
    }
}
