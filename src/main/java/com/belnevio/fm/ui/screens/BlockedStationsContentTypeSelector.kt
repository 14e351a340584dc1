package com.belnevio.fm.ui.screens

class BlockedStationsContentTypeSelector(
    private val contentType: (Any) -> Nothing?,
    private val items: List<Any>,
) : (Int) -> Nothing? {
    /**
     * Index-to-content-type adapter for LazyListScope.items; p1 must index items.
     */
    override fun invoke(p1: Int): Nothing? {
        return contentType(items[p1])
    }
}
