/*
 * Gives every index a null content type, after reading items[index].
 */
package com.belnevio.fm.ui.screens

class DrawerModeTypeLambda(
    private val items: List<DrawerModeItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
