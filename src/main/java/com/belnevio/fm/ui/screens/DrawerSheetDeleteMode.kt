/*
 * Deletes one drawer mode through one of two injected callbacks, then sets the shared
 * pending-delete state to null.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

private class DrawerSheetDeleteMode(
    private val target: DrawerModeItem,
    private val onDeleteCustomScenario: (String) -> Unit,
    private val onDeleteDefaultScenario: (String) -> Unit,
    private val modeToDelete: MutableState<DrawerModeItem?>
) : () -> Unit {
    override fun invoke() {
        // Custom modes are deleted by id, all other modes by scenarioKey.
        if (target.isCustom) onDeleteCustomScenario(target.id) else onDeleteDefaultScenario(target.scenarioKey)
        modeToDelete.value = null
    }
}
