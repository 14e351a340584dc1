/*
 * Maps a grid index to its item's content type through the given selector.
 */
package com.belnevio.fm.ui.screens

class LibraryPlayingItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
