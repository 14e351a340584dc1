/*
 * Adapts a span function that takes a station into one that takes a grid index, so span rules can
 * still be written per station.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.belnevio.fm.data.model.RadioStation

class ExploreGroupSpan(
    private val span: (LazyGridItemSpanScope, RadioStation) -> GridItemSpan,
    private val items: List<RadioStation>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
