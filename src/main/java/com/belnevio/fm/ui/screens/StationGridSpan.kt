/*
 * Lets a grid ask for spans by index: each call reads items[index] and returns what span computes
 * for that station, with the grid's scope forwarded.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belnevio.fm.data.model.RadioStation

class StationGridSpan(
    private val span: (LazyGridItemSpanScope, RadioStation) -> GridItemSpan,
    private val items: List<RadioStation>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * index must be a valid index into items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
