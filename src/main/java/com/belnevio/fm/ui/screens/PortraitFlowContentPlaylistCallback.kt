/*
 * Stateless callback taking a station list; invoke ignores the list and returns.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

private object PortraitFlowContentPlaylistCallback : Function1<List<com.belnevio.fm.data.model.RadioStation>, Unit> {
  override fun invoke(it: List<RadioStation>) {
  }
}
