/*
 * Forwards every invoke to the stored no-argument callback with nothing added.
 */
package com.belnevio.fm.ui.screens

private class OpenRecognitionAction(private val onOpenRecognition: () -> Unit) : () -> Unit {
    override fun invoke() { onOpenRecognition() }
}
