/*
 * Adapts a content-type function that takes a station into one that takes an index, by looking the
 * station up in items.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

class ExploreItemContentType(
    private val contentType: (RadioStation) -> Any?,
    private val items: List<RadioStation>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
