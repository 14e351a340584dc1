package com.belnevio.fm.ui.screens

/**
 * Returns null whatever it is given and never reads item.
 */
object StationGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
