package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.belnevio.fm.ui.viewmodel.MainViewModel

/**
 * Confirm handler: clears history, hides the dialog, then shows a short toast confirming it.
 */
internal class ClearHistoryAction(
    private val viewModel: MainViewModel,
    private val context: Context,
    private val showClearHistoryConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.clearHistory()
        showClearHistoryConfirm.value = false
        Toast.makeText(context, "收听足迹已全部清空", Toast.LENGTH_SHORT).show()
    }
}
