/*
 * Stateless single-station callback; invoke ignores the station and returns immediately.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

private object PortraitFlowContentStationCallback : Function1<com.belnevio.fm.data.model.RadioStation, Unit> {
  override fun invoke(it: RadioStation) {
  }
}
