/*
 * Submits the add-custom-station dialog: only when both name and URL hold non-blank text does it
 * hand them to the view model, close the dialog and navigate back, otherwise nothing happens.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class AddCustomStationAction(
    private val viewModel: MainViewModel,
    private val onBack: () -> Unit,
    private val nameInput: MutableState<String>,
    private val urlInput: MutableState<String>,
    private val showAddCustomDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (nameInput.value.isNotBlank() && urlInput.value.isNotBlank()) {
            viewModel.addCustomStation(nameInput.value, urlInput.value)
            showAddCustomDialog.value = false
            onBack()
        }
    }
}
