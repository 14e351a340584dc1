package com.belnevio.fm.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Adapts a key function taking (index, item) to index-only lookup; index must be within items.
 */
class DrawerModeKeyLambda(
    private val key: (index: Int, item: DrawerModeItem) -> Any,
    private val items: List<DrawerModeItem>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(
            /* index = */ index,
            /* item = */
            items[index]
        )
    }
}
