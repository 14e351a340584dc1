/*
 * Turns a key function that takes a station into an index-based key lookup over items.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

class ExploreGroupKey(
    private val key: (RadioStation) -> Any?,
    private val items: List<RadioStation>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
