/*
 * Watches pointer input on a station card for double taps, which call the favorite callback and
 * briefly raise a shared heart-pop flag.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.belnevio.fm.data.model.RadioStation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Double tap toggles the favorite and shows the heart pop for a moment.
private suspend fun PointerInputScope.detectStationTaps(
  station: RadioStation,
  showHeartPop: MutableState<Boolean>,
  scope: CoroutineScope,
  onToggleFavorite: Function1<RadioStation, Unit>,
) {
  detectTapGestures(
      onDoubleTap = {
        onToggleFavorite.invoke(station)
        showHeartPop.value = true
        scope.launch {
          delay(800L)
          showHeartPop.value = false
        }
      },)
}
