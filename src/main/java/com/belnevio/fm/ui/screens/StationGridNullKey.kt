package com.belnevio.fm.ui.screens

/**
 * Returns null whatever it is given and never reads p1.
 */
object StationGridNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
