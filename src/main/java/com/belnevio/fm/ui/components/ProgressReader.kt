/*
 * Function object that returns the progress state's current value each time it is called.
 */
package com.belnevio.fm.ui.components

import androidx.compose.runtime.MutableFloatState

internal class ProgressReader(
    private val progress: MutableFloatState,
) : () -> Float {
    override fun invoke(): Float = progress.floatValue
}
