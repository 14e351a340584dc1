/*
 * Callback tied to one icon option: calling it stores that option's key as the selected icon key
 * in the shared state.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

import com.belnevio.fm.data.model.ModernIconOption

internal class IconOptionSelect(
    private val opt: ModernIconOption,
    private val selectedIconKeyState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Calling it again for the same option leaves the state unchanged.
        selectedIconKeyValue = opt.key
    }

    private var selectedIconKeyValue: String
        get() {
            return selectedIconKeyState.value
        }
        set(value) {
            selectedIconKeyState.value = value
        }
}
