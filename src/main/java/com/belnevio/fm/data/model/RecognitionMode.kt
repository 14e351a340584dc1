/*
 * Selects the audio source that recognition samples: radio stream or microphone.
 */
package com.belnevio.fm.data.model

enum class RecognitionMode {
    RADIO_STREAM,
    MICROPHONE
}
