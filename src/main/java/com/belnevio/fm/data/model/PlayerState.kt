/*
 * Immutable snapshot of the player's playback, recording, sleep-timer and stream-line state.
 */
package com.belnevio.fm.data.model

/**
 * Every field has a default, so PlayerState() gives idle status, no station, five signal bars and
 * a null sleep timer.
 */
data class PlayerState(
    val currentStation: RadioStation? = null,
    val status: PlaybackStatus = PlaybackStatus.IDLE,
    val nowPlayingTitle: String = "",
    val errorMessage: String? = null,
    val signalBars: Int = 5,
    val isRecording: Boolean = false,
    val recordingDurationSec: Int = 0,
    val sleepTimerRemainingSec: Int? = null,

    val activeLineName: String? = null,
    val availableLines: List<StreamLine> = emptyList()
)
