/*
 * Collects page indices and forwards qualifying ones to the current selection callback.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.State

import com.belnevio.fm.data.model.RadioStation

import kotlinx.coroutines.flow.FlowCollector

// Selects the station once the pager settles on a different, valid page.
private class StationIndexCollector(
  private val currentStationIndex: State<Int>,
  private val currentPlaylist: State<List<RadioStation>>,
  private val currentOnSelectStation: State<Function1<Int, Unit>>,
) : FlowCollector<Int> {
  override suspend fun emit(value: Int) {
    // State is read on each emit, so the latest playlist and callback apply; an empty playlist
    // rejects every page.
    if (value != currentStationIndex.value && value >= 0 && value <
        currentPlaylist.value.size) {
      currentOnSelectStation.value.invoke(value)
    }
  }
}
