/*
 * A no-argument action that calls the wrapped callback once per invoke.
 */
package com.belnevio.fm.ui.screens

private class OpenQuitDialogAction(private val onOpenQuitDialog: () -> Unit) : () -> Unit {
    override fun invoke() { onOpenQuitDialog() }
}
