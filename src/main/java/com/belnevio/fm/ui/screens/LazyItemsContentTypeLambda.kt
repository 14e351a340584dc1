/*
 * Turns a list index into a content type by applying contentType to the tag at that index.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.ChineseTag

private class LazyItemsContentTypeLambda(
    private val contentType: Function1<ChineseTag, Any?>,
    private val items: List<ChineseTag>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
