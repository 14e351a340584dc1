/*
 * Selects a station by finding its position in the given playlist by id; a station not found there
 * triggers no selection.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

private class SelectStationAction(private val playlist: List<RadioStation>, private val onSelectStation: (Int) -> Unit, private val station: RadioStation) : () -> Unit {
    override fun invoke() {
        val index = playlist.indexOfFirst { it.id == station.id }
        if (index != -1) onSelectStation(index)
    }
}
