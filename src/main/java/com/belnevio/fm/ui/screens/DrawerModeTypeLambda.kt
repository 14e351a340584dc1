package com.belnevio.fm.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class DrawerModeTypeLambda(
    private val items: List<DrawerModeItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Returns null for every index, after a bounds-checked read of items.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
