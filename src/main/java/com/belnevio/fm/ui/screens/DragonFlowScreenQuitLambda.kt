/*
 * Confirms quitting: it hides the dialog through the shared showQuitDialog state, then passes the
 * activity to the view model's quitApplication.
 */
package com.belnevio.fm.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.belnevio.fm.ui.viewmodel.MainViewModel

private class DragonFlowScreenQuitLambda(
    private val viewModel: MainViewModel,
    private val activity: Activity,
    private val showQuitDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showQuitDialog.value = false
        viewModel.quitApplication(activity)
    }
}
