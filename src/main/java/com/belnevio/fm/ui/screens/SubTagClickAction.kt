/*
 * Click handler that, when invoked, passes its stored tag item to the sub-tag selection callback.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

private class SubTagClickAction(
    private val onSelectSubTag: (RealExploreTagItem) -> Unit,
    private val tagItem: RealExploreTagItem,
) : () -> Unit {
    override fun invoke() = onSelectSubTag(tagItem)
}
