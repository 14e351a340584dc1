/*
 * Builds a no-argument action that asks the given callback to switch to microphone recognition.
 */
package com.belnevio.fm.ui.components

import com.belnevio.fm.data.model.RecognitionMode

internal class SwitchToMicrophoneAction(
    private val onSwitchMode: (RecognitionMode) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSwitchMode(RecognitionMode.MICROPHONE)
    }
}
