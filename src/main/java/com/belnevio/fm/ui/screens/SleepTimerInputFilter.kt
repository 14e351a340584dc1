/*
 * Keeps only digits from each edit, so pasting "1a5" stores "15" as the minutes text.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

class SleepTimerInputFilter(
    private val inputMinutes: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        inputMinutes.value = value.filter(Char::isDigit)
    }
}
