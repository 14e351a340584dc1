/*
 * Writes each received string into the shared title MutableState, replacing its earlier value.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class DrawerSheetSetNewTitle(private val newTitle: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { newTitle.value = value }
}
