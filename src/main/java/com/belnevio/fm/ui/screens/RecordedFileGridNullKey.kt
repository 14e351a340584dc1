package com.belnevio.fm.ui.screens

/**
 * Returns null for every input and ignores item.
 */
object RecordedFileGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
