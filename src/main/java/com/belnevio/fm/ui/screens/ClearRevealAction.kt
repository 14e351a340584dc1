/*
 * Hides the revealed delete button, but only when the caller says this row is the one currently
 * revealed.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class ClearRevealAction(private val isRevealed: Boolean, private val revealedDeleteStationId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        if (isRevealed) revealedDeleteStationId.value = null
    }
}
