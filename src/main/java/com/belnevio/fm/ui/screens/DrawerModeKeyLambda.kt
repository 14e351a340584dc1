/*
 * Turns a two-argument key function into an index-only function by looking up the item at that
 * index in items.
 */
package com.belnevio.fm.ui.screens

class DrawerModeKeyLambda(
    private val key: (index: Int, item: DrawerModeItem) -> Any,
    private val items: List<DrawerModeItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(
            /* index = */ index,
            /* item = */
            items[index]
        )
    }
}
