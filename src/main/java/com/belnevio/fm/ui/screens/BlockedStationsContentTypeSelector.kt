package com.belnevio.fm.ui.screens

class BlockedStationsContentTypeSelector(
    private val contentType: (Any) -> Nothing?,
    private val items: List<Any>,
) : (Int) -> Nothing? {
    /**
     * Index-to-content-type adapter for LazyListScope.items; index must index items.
     */
    override fun invoke(index: Int): Nothing? {
        return contentType(items[index])
    }
}
