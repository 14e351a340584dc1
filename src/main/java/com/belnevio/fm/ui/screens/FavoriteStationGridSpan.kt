/*
 * Adapts a per-station span function to the index-based form a lazy grid's span lambda takes,
 * resolving each index through items before delegating; the GridItemSpan that span returns is
 * passed back unchanged.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belnevio.fm.data.model.RadioStation

class FavoriteStationGridSpan(
    private val span: (LazyGridItemSpanScope, RadioStation) -> GridItemSpan,
    private val items: List<RadioStation>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * index must index into items. The scope is passed through unchanged.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
