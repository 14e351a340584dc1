/*
 * Writes each edited value into the shared name state, replacing the old text.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class NameInputChangeAction(
    private val nameInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameInput.value = value
    }
}
