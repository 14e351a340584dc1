/*
 * Turns a list index into a lazy-list content type by applying the given function to that item.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

internal class TagItemContentTypeProvider(
    private val contentType: (RealExploreTagItem) -> Any?,
    private val items: List<RealExploreTagItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
