/*
 * Binds one tag item to the selection callback, so that it can be passed as a no-argument click
 * handler.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RealExploreTagItem

internal class SubTagSelectAction(
    private val onSelectSubTag: (RealExploreTagItem) -> Unit,
    private val tagItem: RealExploreTagItem
) : () -> Unit {
    override fun invoke() {
        onSelectSubTag(tagItem)
    }
}
