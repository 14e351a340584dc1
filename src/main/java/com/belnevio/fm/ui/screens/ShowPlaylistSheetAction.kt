/*
 * Sets the given boolean state to true when invoked; it never sets it back to false.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class ShowPlaylistSheetAction(private val showPlaylistSheet: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showPlaylistSheet.value = true
    }
}
