/*
 * Wraps a span function that takes a station so the grid can call it with an index, resolving that
 * index against items first.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belnevio.fm.data.model.RadioStation

class ExploreItemSpan(
    private val span: (LazyGridItemSpanScope, RadioStation) -> GridItemSpan,
    private val items: List<RadioStation>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
