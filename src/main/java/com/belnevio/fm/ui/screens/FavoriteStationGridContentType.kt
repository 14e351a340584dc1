/*
 * Adapts a per-station content-type function to an index-based lookup into items.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

class FavoriteStationGridContentType(
    private val contentType: (RadioStation) -> Any?,
    private val items: List<RadioStation>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
