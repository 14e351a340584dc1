/*
 * Maps a grid index to a content type by applying contentType to items[index]; an index out of
 * range throws.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

class StationGridContentType(
    private val contentType: (RadioStation) -> Any?,
    private val items: List<RadioStation>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
