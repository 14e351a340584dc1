/*
 * Returns null as the content type for every tag it is given.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.ChineseTag

private object LazyItemsNullLambda : Function1<ChineseTag, Void?> {
    override fun invoke(item: ChineseTag): Void? = null
}
