package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belnevio.fm.data.model.RadioStation

/**
 * Adapts a per-station span function to the grid's index-based span callback.
 */
class FavoriteStationGridSpan(
    private val span: (LazyGridItemSpanScope, RadioStation) -> GridItemSpan,
    private val items: List<RadioStation>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * p2 must index into items. The scope is passed through unchanged.
     */
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan =
        span(p1, items[p2])
}
