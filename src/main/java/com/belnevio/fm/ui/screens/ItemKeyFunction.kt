/*
 * Turns a per-item key lambda into one that takes an index into a fixed item list.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

private class ItemKeyFunction(
    private val key: (RealExploreTagItem) -> Any,
    private val items: List<RealExploreTagItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
