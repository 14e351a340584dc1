/*
 * Supplies each station's id as its list key and ignores the index.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

private object StationIdSelector : (Int, RadioStation) -> Any {
    override fun invoke(index: Int, station: RadioStation): Any = station.id
}
