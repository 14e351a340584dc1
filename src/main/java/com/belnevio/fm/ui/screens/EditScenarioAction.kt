/*
 * When invoked, looks up the custom scenario that matches a drawer item and, if one is found,
 * places it in the shared edit state.
 */
package com.belnevio.fm.ui.screens

internal class EditScenarioAction(
    private val customScenarios: List<com.belnevio.fm.data.model.CustomScenarioMode>,
    private val item: DrawerModeItem,
    private val customScenarioToEdit: androidx.compose.runtime.MutableState<com.belnevio.fm.data.model.CustomScenarioMode?>
) : Function0<Unit> {
    override fun invoke() {
        // A match on id wins, and title is only a fallback, so with duplicate titles the first one
        // in list order is chosen.
        val custom =
            customScenarios.find { it.id == item.id } ?: customScenarios.find { it.title == item.title }
        // With no match, the state keeps its previous value rather than being cleared.
        if (custom != null) {
            customScenarioToEdit.value = custom
        }
    }

}
