package com.belnevio.fm.ui.screens

class BlockedStationsKeySelector(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Index-to-key adapter; p1 outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
