/*
 * A content-type function that returns null for every item, whatever it is.
 */
package com.belnevio.fm.ui.components

object AddToScenarioItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
