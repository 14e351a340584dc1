/*
 * Builds the onDrag callback that reorders scenarios. Each pointer delta moves the tracked drag
 * position, and the nearest visible slot under that position is found. The dragged key is then
 * moved to that slot's index in the shared ordered-keys state. The callback does nothing until the
 * drag-start callback has set the dragging key.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputChange

internal fun DragMoveHandler(
    slotBounds: SnapshotStateMap<Int, Rect>,
    dragCurrentPositionState: MutableState<Offset>,
    draggingScenarioKeyState: MutableState<String?>,
    localOrderedKeysState: MutableState<List<String>>,
    isExpandedState: MutableState<Boolean>,
    isOrganizeModeState: MutableState<Boolean>,
): (PointerInputChange, Offset) -> Unit = onDrag@{ change, dragAmount ->
    change.consume()
    // The position builds up from the start point set at drag start, so it is updated before the
    // key check and keeps tracking even while no key is set.
    dragCurrentPositionState.value = dragCurrentPositionState.value + dragAmount
    val draggingKey = draggingScenarioKeyState.value ?: return@onDrag
    val keys = localOrderedKeysState.value
    // Collapsed drawer shows at most the first 8 scenarios
    val visibleCount = if (isExpandedState.value || isOrganizeModeState.value) {
        keys.size
    } else {
        keys.size.coerceAtMost(8)
    }
    val fromIndex = keys.indexOf(draggingKey)
    // A key that is no longer in the list leaves the order untouched.
    if (fromIndex == -1) return@onDrag
    // Hit-test visible slots with a 24px margin and pick the one whose center is nearest
    val target = slotBounds.entries
        .filter { (index, rect) ->
            index < visibleCount &&
                Rect(rect.left - 24f, rect.top - 24f, rect.right + 24f, rect.bottom + 24f)
                    .contains(dragCurrentPositionState.value)
        }
        .minByOrNull { (_, rect) ->
            val dx = rect.center.x - dragCurrentPositionState.value.x
            val dy = rect.center.y - dragCurrentPositionState.value.y
            dx * dx + dy * dy
        }
    if (target != null) {
        val toIndex = target.key
        if (toIndex != fromIndex && toIndex < visibleCount) {
            val reordered = keys.toMutableList()
            // Calling removeAt and then add places the dragged key exactly at the hovered index:
            // with keys [a,b,c,d], dragging a from 0 to slot 2 gives [b,c,a,d]. Because toIndex is
            // below visibleCount, which is at most keys.size, the insert stays in range after the
            // removal.
            reordered.add(toIndex, reordered.removeAt(fromIndex))
            localOrderedKeysState.value = reordered
        }
    }
}
