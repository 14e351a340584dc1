/*
 * Each call sets the shared modeToDelete state to the given drawer mode, with the same body as
 * DeleteModeAction.
 */
package com.belnevio.fm.ui.screens

internal class DeleteModeConfirmAction(
    private val item: DrawerModeItem,
    private val modeToDelete: androidx.compose.runtime.MutableState<DrawerModeItem?>
) : Function0<Unit> {
    override fun invoke() {
        modeToDelete.value = item
    }

}
