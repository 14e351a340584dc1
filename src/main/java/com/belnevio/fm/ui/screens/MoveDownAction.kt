/*
 * Moves a drawer mode one place down and reports the new order as a list of scenario keys.
 */
package com.belnevio.fm.ui.screens

internal class MoveDownAction(
    private val index: Int,
    private val allModes: List<DrawerModeItem>,
    private val onReorderAllScenarios: (List<String>) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // The last item cannot move down. With 3 modes, only index 0 or 1 gets past this check,
        // and otherwise nothing is reported.
        if (index < allModes.size - 1) {
            val newList = allModes.toMutableList()
            // Removing the item and then inserting it at index + 1 swaps the pair on a copy, so
            // [A,B,C] at index 0 becomes [B,A,C].
            val item = newList.removeAt(index)
            newList.add(index + 1, item)
            onReorderAllScenarios(newList.map { it.scenarioKey })
        }
    }

}
