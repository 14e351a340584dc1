/*
 * Maps a list index to the key computed from that list element.
 */
package com.belnevio.fm.ui.components

class AddToScenarioItemsKeyed(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key.invoke(items[index])
}
