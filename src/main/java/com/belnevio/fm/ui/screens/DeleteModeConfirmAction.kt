package com.belnevio.fm.ui.screens

import kotlin.jvm.internal.Lambda

internal class DeleteModeConfirmAction(
    private val item: DrawerModeItem,
    private val modeToDelete: androidx.compose.runtime.MutableState<DrawerModeItem?>
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Same effect as DeleteModeAction: stores the item in modeToDelete.
     */
    override fun invoke() {
        modeToDelete.value = item
    }


}
