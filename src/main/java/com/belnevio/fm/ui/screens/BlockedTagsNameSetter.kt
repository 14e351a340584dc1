/*
 * Copies each edit of the tag text field into the shared inputTag state.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class BlockedTagsNameSetter(
    private val inputTag: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        inputTag.value = text
    }
}
