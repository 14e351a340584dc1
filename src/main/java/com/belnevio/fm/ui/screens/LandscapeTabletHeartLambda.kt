/*
 * Handles a tap by toggling the station as a favorite and briefly showing a heart pop through the
 * shared showHeartPop state; the tap offset is ignored.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private class LandscapeTabletHeartLambda(
    private val station: RadioStation?,
    private val onToggleFavorite: (RadioStation) -> Unit,
    private val scope: CoroutineScope,
    private val showHeartPop: MutableState<Boolean>
) : Function1<Offset, Unit> {
    override fun invoke(it: Offset) {
        // If the station is null, the tap does nothing: there is no toggle and no pop.
        if (station != null) {
            onToggleFavorite(station)
            showHeartPop.value = true
            // Hide the heart pop-up again after a short moment
            scope.launch {
                // The pop stays visible for 800 ms before this coroutine clears it.
                delay(800L)
                showHeartPop.value = false
            }
        }
    }
}
