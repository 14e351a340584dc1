/*
 * Wraps a no-argument callback and forwards each invoke to it.
 */
package com.belnevio.fm.ui.screens

private class ToggleRecordingAction(private val onToggleRecording: () -> Unit) : () -> Unit {
    override fun invoke() { onToggleRecording() }
}
