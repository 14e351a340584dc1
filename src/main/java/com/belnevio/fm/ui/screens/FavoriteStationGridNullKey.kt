package com.belnevio.fm.ui.screens

/**
 * Always yields null and never reads its argument.
 */
object FavoriteStationGridNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
