/*
 * Writes each edited value into the shared URL state, replacing the old text.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class UrlInputChangeAction(
    private val urlInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        urlInput.value = value
    }
}
