/*
 * Text-change callback that copies each new string into the shared mode-title state, without
 * trimming or checking it.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class ModeTitleChange(
    private val modeTitleState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        modeTitleValue = it
    }

    private var modeTitleValue: String
        get() = modeTitleState.value
        set(value) { modeTitleState.value = value }
}
