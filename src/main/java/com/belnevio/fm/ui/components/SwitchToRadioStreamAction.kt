/*
 * Builds a no-argument action that asks the given callback to switch to radio-stream recognition.
 */
package com.belnevio.fm.ui.components

import com.belnevio.fm.data.model.RecognitionMode

internal class SwitchToRadioStreamAction(
    private val onSwitchMode: (RecognitionMode) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSwitchMode(RecognitionMode.RADIO_STREAM)
    }
}
