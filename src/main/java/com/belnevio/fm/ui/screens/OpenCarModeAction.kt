/*
 * Wraps a no-argument callback in a class that forwards each call.
 */
package com.belnevio.fm.ui.screens

private class OpenCarModeAction(private val onOpenCarMode: () -> Unit) : () -> Unit {
    override fun invoke() { onOpenCarMode() }
}
