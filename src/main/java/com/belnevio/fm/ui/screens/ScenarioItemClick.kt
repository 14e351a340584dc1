/*
 * Handles a tap on a drawer scenario item. Outside organize mode it selects the item's scenario
 * key and then dismisses; in organize mode the tap does nothing.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal class ScenarioItemClick(private val onSelectScenario: (String) -> Unit, private val item: DrawerModeItem, private val onDismiss: () -> Unit, private val isOrganizeMode: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        if (!isOrganizeMode.value) {
            onSelectScenario(item.scenarioKey)
            onDismiss()
        }
    }
}
