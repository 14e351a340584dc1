/*
 * Builds the drag-end callback. It clears the dragging key, which stops move handling, then passes
 * the reordered key list on to be saved.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal fun ReorderAllScenariosOnDragEnd(
    onReorderAllScenarios: (List<String>) -> Unit,
    draggingScenarioKeyState: MutableState<String?>,
    localOrderedKeysState: MutableState<List<String>>,
): () -> Unit = {
    draggingScenarioKeyState.value = null
    onReorderAllScenarios(localOrderedKeysState.value)
}
