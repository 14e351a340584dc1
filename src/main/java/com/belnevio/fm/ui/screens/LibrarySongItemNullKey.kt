/*
 * Ignores its argument and always returns null, giving no key.
 */
package com.belnevio.fm.ui.screens

object LibrarySongItemNullKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
