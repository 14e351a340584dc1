/*
 * Drains a progress value from 1 to 0 in 81 steps of 0.0125, 100 ms apart, about 8.1 seconds, and
 * does nothing if the timer flag is already false.
 */
package com.belnevio.fm.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class ProgressCountdown(
    private val isTimerActive: MutableState<Boolean>,
    private val progress: MutableFloatState,
) {
    suspend fun run() {
        if (!isTimerActive.value) return
        val totalSteps = 80L
        val stepMs = 100L
        for (i in totalSteps downTo 0L) {
            progress.floatValue = i.toFloat() / totalSteps
            delay(stepMs)
        }
    }
}
