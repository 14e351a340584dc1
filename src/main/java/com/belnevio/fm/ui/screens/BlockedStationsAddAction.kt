/*
 * Passes the typed station name to onBlockByName and then clears the input. Text that is empty or
 * only whitespace is ignored and stays in the field.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class BlockedStationsAddAction(
    private val onBlockByName: (String) -> Unit,
    private val inputName: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        if (inputName.value.isNotBlank()) {
            onBlockByName(inputName.value)
            inputName.value = ""
        }
    }
}
