/*
 * When invoked, writes the given drawer mode into the shared modeToDelete state, replacing any
 * earlier value.
 */
package com.belnevio.fm.ui.screens

internal class DeleteModeAction(
    private val item: DrawerModeItem,
    private val modeToDelete: androidx.compose.runtime.MutableState<DrawerModeItem?>
) : Function0<Unit> {
    override fun invoke() {
        modeToDelete.value = item
    }

}
