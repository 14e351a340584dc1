/*
 * Confirms the custom sleep-timer dialog: reads the shared minutes text, passes the clamped number
 * to onSetTimer, then closes the dialog through the shared flag.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceIn

class SleepTimerConfirmAction(
    private val onSetTimer: (Int) -> Unit,
    private val inputMinutes: MutableState<String>,
    private val showCustomDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Invalid input falls back to 45 minutes; result is kept within 1..180
        val minutes = (inputMinutes.value.toIntOrNull() ?: 45)
            .coerceIn(1, 180)
        onSetTimer(minutes)
        // Runs after onSetTimer, so the dialog stays open if that callback throws.
        showCustomDialog.value = false
    }
}
