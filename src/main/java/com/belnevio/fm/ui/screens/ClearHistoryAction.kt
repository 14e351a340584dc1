/*
 * Clears the listening history through the view model, then closes the confirmation dialog by
 * resetting its shared flag and shows a short toast in the given context.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.belnevio.fm.ui.viewmodel.MainViewModel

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
