/*
 * Saves the current search or tag as a custom scenario. It reads every input from shared Compose
 * states at the moment it is called. It then passes the resolved name, icon key, base and optional
 * replace id to the view model. Only after that call returns does it close the dialog and show a
 * short toast naming the mode.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class SaveModeAction(
    private val viewModel: MainViewModel,
    private val context: Context,
    private val searchQueryState: MutableState<String>,
    private val selectedTagState: State<String>,
    private val modeTitleState: MutableState<String>,
    private val isReplacingExistingState: MutableState<Boolean>,
    private val replaceModeIdState: MutableState<String>,
    private val selectedIconKeyState: MutableState<String>,
    private val showSaveModeDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The base is the trimmed query if the query has non-blank text, else the selected tag.
        // For example, query "  jazz " gives "jazz", and a blank query with tag "Rock" gives
        // "Rock".
        val base = if (searchQueryValue.isNotBlank()) searchQueryValue.trim() else selectedTagValue
        // A title that is empty or only spaces falls back to the base.
        val mode = modeTitleValue.trim().ifBlank { base }
        // The stored id is used only while replacing is switched on; otherwise null is passed.
        val replaceId = if (isReplacingExistingValue) replaceModeIdValue else null
        viewModel.saveCustomScenario(mode, selectedIconKeyValue, base, replaceId)
        showSaveModeDialog = false
        Toast.makeText(context, "已成功保存「$mode」模式！", Toast.LENGTH_SHORT).show()
    }

    private var showSaveModeDialog: Boolean
        get() = showSaveModeDialogValue
        set(value) = setShowSaveModeDialogValue(value)

    private val modeTitleValue: String
        get() = modeTitleState.value

    private val isReplacingExistingValue: Boolean
        get() = isReplacingExistingState.value

    private val replaceModeIdValue: String
        get() = replaceModeIdState.value

    private val selectedIconKeyValue: String
        get() {
            return selectedIconKeyState.value
        }

    private val showSaveModeDialogValue: Boolean
        get() = showSaveModeDialogState.value

    private fun setShowSaveModeDialogValue(value: Boolean) {
        showSaveModeDialogState.value = value
    }

    private val searchQueryValue: String
        get() {
            return searchQueryState.value
        }

    private val selectedTagValue: String
        get() {
            return selectedTagState.value
        }
}
