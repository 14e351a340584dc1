/*
 * Listener for Offset events that ignores every value it receives.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.ui.geometry.Offset

internal object NoOpOffsetListener : Function1<Offset, Unit> {
override fun invoke(it: Offset) = Unit
}
