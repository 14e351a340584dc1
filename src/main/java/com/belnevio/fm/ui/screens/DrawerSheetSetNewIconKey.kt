/*
 * Writes each received string into the shared icon-key MutableState, replacing its earlier value.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class DrawerSheetSetNewIconKey(private val newIconKey: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { newIconKey.value = value }
}
