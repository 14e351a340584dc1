/*
 * Turns a per-item content-type function into one that takes a list index; an out-of-range index
 * throws.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

private class ItemContentTypeAt(
    private val contentType: (RealExploreTagItem) -> Any?,
    private val items: List<RealExploreTagItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
