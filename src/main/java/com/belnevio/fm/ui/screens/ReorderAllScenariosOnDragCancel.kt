/*
 * Builds the drag-cancel callback. It clears the dragging key but still commits the current local
 * order, so moves made before cancelling are kept.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState

internal fun ReorderAllScenariosOnDragCancel(
    onReorderAllScenarios: (List<String>) -> Unit,
    draggingScenarioKeyState: MutableState<String?>,
    localOrderedKeysState: MutableState<List<String>>,
): () -> Unit = {
    draggingScenarioKeyState.value = null
    onReorderAllScenarios(localOrderedKeysState.value)
}
