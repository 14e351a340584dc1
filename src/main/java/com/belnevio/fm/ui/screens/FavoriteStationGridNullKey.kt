/*
 * A key function that ignores its argument and always returns null.
 */
package com.belnevio.fm.ui.screens

object FavoriteStationGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
