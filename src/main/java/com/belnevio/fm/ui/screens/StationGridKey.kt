/*
 * An index-based key function that looks up items[index] and returns key for that station.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

class StationGridKey(
    private val key: (RadioStation) -> Any,
    private val items: List<RadioStation>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
