/*
 * Callback for confirming quit: it hides the quit dialog, then asks the view model to quit.
 */
package com.belnevio.fm.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class QuitAction(
    private val viewModel: MainViewModel,
    private val context: Context,
    private val showQuitConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showQuitConfirm.value = false
        // The safe cast passes null instead of throwing when the context is not an Activity.
        viewModel.quitApplication(context as? Activity)
    }
}
