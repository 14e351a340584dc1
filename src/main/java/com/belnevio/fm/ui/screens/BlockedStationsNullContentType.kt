package com.belnevio.fm.ui.screens

// Default content type: no item declares one.
object BlockedStationsNullContentType : Function1<Any, Nothing?> {
    /**
     * Null puts all rows in one shared content type for reuse.
     */
    override fun invoke(item: Any): Nothing? = null
}
