/*
 * Closes the quit dialog by setting the shared showQuitDialog state to false, without quitting.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class DragonFlowScreenDismissLambda(
    private val showQuitDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showQuitDialog.value = false
    }
}
