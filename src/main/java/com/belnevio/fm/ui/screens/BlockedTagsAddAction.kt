/*
 * Passes the typed tag to onBlockTag and then clears the field. Blank input does nothing and stays
 * as typed.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class BlockedTagsAddAction(
    private val onBlockTag: (String) -> Unit,
    private val inputTag: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        if (inputTag.value.isNotBlank()) {
            onBlockTag(inputTag.value)
            inputTag.value = ""
        }
    }
}
