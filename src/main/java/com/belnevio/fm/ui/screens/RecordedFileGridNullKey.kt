package com.belnevio.fm.ui.screens

/**
 * Returns null for every input and ignores p1.
 */
object RecordedFileGridNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
