/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.belnevio.fm.ui.screens

object ExploreGroupNoContentType : (Any?) -> Any? {
    override fun invoke(ignore: Any?): Any? = null
}
