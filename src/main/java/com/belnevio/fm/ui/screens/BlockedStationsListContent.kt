/*
 * Fills a lazy list with one item per blocked station, in the map's iteration order.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

internal class BlockedStationsListContent(
    private val blockedStations: Map<String, String>,
    private val onUnblock: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The map is copied into a list of id-to-name pairs so items can be looked up by index.
        // Because key is null, each item is identified by its position.
        val items = blockedStations.toList()
        scope.items(
            count = items.size,
            key = null,
            contentType = BlockedStationsContentTypeSelector(BlockedStationsNullContentType, items),
            itemContent = { BlockedStationItemContent(items, onUnblock)(this, it) },
        )
    }
}
