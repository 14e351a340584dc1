package com.belnevio.fm.ui.screens

import kotlin.jvm.internal.Lambda

internal class DeleteModeAction(
    private val item: DrawerModeItem,
    private val modeToDelete: androidx.compose.runtime.MutableState<DrawerModeItem?>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Stores the item as pending in shared state; nothing is removed here.
        modeToDelete.value = item
    }


}
