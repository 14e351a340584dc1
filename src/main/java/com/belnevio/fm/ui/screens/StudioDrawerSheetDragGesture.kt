/*
 * Installs a long-press-then-drag gesture on the drawer sheet and builds start, move, end and
 * cancel handlers that share the same state holders. Start and move are given the slot bounds map,
 * the drag position, the dragged key, the key order and the mode flags. End and cancel are both
 * given the reorder callback, the dragged key and the local key order.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.studioDrawerSheetDragGesture(
    slotBounds: SnapshotStateMap<Int, Rect>,
    localOrderedKeys: MutableState<List<String>>,
    isExpanded: MutableState<Boolean>,
    isOrganizeMode: MutableState<Boolean>,
    draggingScenarioKey: MutableState<String?>,
    dragTouchAnchor: MutableState<Offset>,
    dragCurrentPosition: MutableState<Offset>,
    onReorderAllScenarios: (List<String>) -> Unit
) {
    // This call suspends while handling gestures and invokes the handlers only after a long press
    // is recognised.
    detectDragGesturesAfterLongPress(
        onDragStart = DragStartHandler(slotBounds, localOrderedKeys, isExpanded, isOrganizeMode, draggingScenarioKey, dragTouchAnchor, dragCurrentPosition),
        onDragEnd = ReorderAllScenariosOnDragEnd(onReorderAllScenarios, draggingScenarioKey, localOrderedKeys),
        onDragCancel = ReorderAllScenariosOnDragCancel(onReorderAllScenarios, draggingScenarioKey, localOrderedKeys),
        onDrag = DragMoveHandler(slotBounds, dragCurrentPosition, draggingScenarioKey, localOrderedKeys, isExpanded, isOrganizeMode)
    )
}
