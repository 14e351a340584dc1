/*
 * Turns a per-station key function into an index-based one by fetching items[index] first.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

class FavoriteStationGridKey(
    private val key: (RadioStation) -> Any,
    private val items: List<RadioStation>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
