/*
 * Maps a grid index to its item's key through the given selector.
 */
package com.belnevio.fm.ui.screens

class LibrarySongItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
