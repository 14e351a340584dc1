/*
 * Builds the drag-start callback. It finds the nearest visible slot within 24px of the touch. If
 * that slot maps to a key, it turns on organize mode and records the dragged key, the touch
 * position and the touch's offset inside the slot.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal fun DragStartHandler(
    slotBounds: SnapshotStateMap<Int, Rect>,
    localOrderedKeysState: MutableState<List<String>>,
    isExpandedState: MutableState<Boolean>,
    isOrganizeModeState: MutableState<Boolean>,
    draggingScenarioKeyState: MutableState<String?>,
    dragTouchAnchorState: MutableState<Offset>,
    dragCurrentPositionState: MutableState<Offset>,
): (Offset) -> Unit = { offset ->
    val keys = localOrderedKeysState.value
    // Collapsed drawer shows at most the first 8 scenarios
    val visibleCount = if (isExpandedState.value || isOrganizeModeState.value) {
        keys.size
    } else {
        keys.size.coerceAtMost(8)
    }
    // Hit-test visible slots with a 24px margin and pick the one whose center is nearest
    val hit = slotBounds.entries
        .filter { (index, rect) ->
            index < visibleCount &&
                Rect(rect.left - 24f, rect.top - 24f, rect.right + 24f, rect.bottom + 24f).contains(offset)
        }
        .minByOrNull { (_, rect) ->
            val dx = rect.center.x - offset.x
            val dy = rect.center.y - offset.y
            dx * dx + dy * dy
        }
    if (hit != null) {
        // A slot index past the end of the key list gives null, so that touch starts no drag.
        val key = keys.getOrNull(hit.key)
        if (key != null) {
            isOrganizeModeState.value = true
            draggingScenarioKeyState.value = key
            // The anchor is the touch point relative to the slot's top-left corner: a touch at
            // (130,60) on a slot at (100,40) gives (30,20).
            dragTouchAnchorState.value = offset - hit.value.topLeft
            // This sets the start point that the move callback adds each drag delta to.
            dragCurrentPositionState.value = offset
        }
    }
}
