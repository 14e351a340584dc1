/*
 * Turns a list index into a lazy-list key by applying the key function to that item.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

internal class TagItemKeyProvider(
    private val key: (RealExploreTagItem) -> Any,
    private val items: List<RealExploreTagItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
