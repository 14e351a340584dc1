/*
 * Maps a list index to the content type computed from the element at that index.
 */
package com.belnevio.fm.ui.components

class AddToScenarioItemsTyped(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
