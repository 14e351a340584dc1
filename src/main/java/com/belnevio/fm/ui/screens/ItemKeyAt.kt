/*
 * Maps a list index to its item's key through the wrapped key function; the index must be within
 * items.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

private class ItemKeyAt(
    private val key: (RealExploreTagItem) -> Any,
    private val items: List<RealExploreTagItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
