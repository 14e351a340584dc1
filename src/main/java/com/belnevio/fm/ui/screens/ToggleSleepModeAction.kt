/*
 * A no-argument action that simply runs its stored callback when invoked.
 */
package com.belnevio.fm.ui.screens

private class ToggleSleepModeAction(private val onToggleSleepMode: () -> Unit) : () -> Unit {
    override fun invoke() { onToggleSleepMode() }
}
