/*
 * Builds the rows of a lazy list of radio stations from the working order in localPlaylist, with
 * each row drawn as a swipeable, draggable item. Each row's current, playing, delete-revealed and
 * dragging flags come from comparing its station id with playlist, the shared revealed and
 * dragging ids, and the latency map. Swipe, select and delete callbacks write to the shared
 * MutableState holders. Dragging swaps the row with a neighbour in localPlaylist, and
 * onReorderPlaylist gets the final order only when the drag ends.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.belnevio.fm.data.model.RadioStation

/**
 * The MutableState arguments are shared with the caller and are both read and written here, while
 * playlist and currentIndex are a fixed snapshot for this build.
 */
internal class PlaylistItemsBuilder(
    private val localPlaylist: MutableState<List<RadioStation>>,
    private val playlist: List<RadioStation>,
    private val currentIndex: Int,
    private val isPlaying: Boolean,
    private val latencies: Map<String, Long>,
    private val onReorderPlaylist: (List<RadioStation>) -> Unit,
    private val revealedDeleteStationId: MutableState<String?>,
    private val draggingStationId: MutableState<String?>,
    private val isEditing: MutableState<Boolean>,
    private val dragAccumulatedY: MutableState<Float>,
    private val onSelectStation: (Int) -> Unit,
    private val onRemoveStation: (String) -> Unit,
    private val onAddToScenario: (RadioStation) -> Unit,
    private val itemHeightPx: Float
) : Function1<LazyListScope, Unit> {
/**
 * Emits one item per station in localPlaylist.value, keyed by station id so a row keeps its
 * identity while it is moved during a drag.
 */
override fun invoke(LazyColumn: LazyListScope) {
                        LazyColumn.itemsIndexed(
                            localPlaylist.value,
                            key = { _, station -> station.id }
                        ) { index, station ->
                            val isCurrent = station.id == playlist.getOrNull(currentIndex)?.id
                            // The current station is found in playlist, not the reordered
                            // localPlaylist, and an out-of-range currentIndex gives null so no row
                            // is current; a row counts as playing only when it is also current.
                            val isPlayingCurrent = isCurrent && isPlaying
                            val latency = latencies[station.id]
                            val isDeleteVisible = revealedDeleteStationId.value == station.id
                            val isDragging = draggingStationId.value == station.id

                            SwipeablePlaylistItem(
                                index = index,
                                station = station,
                                isCurrent = isCurrent,
                                isItemPlaying = isPlayingCurrent,
                                latency = latency,
                                isRevealed = isDeleteVisible,
                                isDragging = isDragging,
                                dragOffsetY = if (isDragging) dragAccumulatedY.value else 0f,
                                isEditing = isEditing.value,
                                onCollapse = {
                                    if (revealedDeleteStationId.value != station.id) {
                                        // Clears the revealed id only when it names another row or
                                        // nothing, so collapsing the row that is itself revealed
                                        // leaves it set.
                                        revealedDeleteStationId.value = null
                                    }
                                },
                                onReveal = remember(isDeleteVisible) {
                                    {
                                        // Acts as a toggle: revealing an already revealed row
                                        // closes it, and otherwise this row becomes the only
                                        // revealed one; remember is keyed on isDeleteVisible so
                                        // the captured flag stays current.
                                        revealedDeleteStationId.value = if (isDeleteVisible) {
                                            null
                                        } else {
                                            station.id
                                        }
                                    }
                                },
                                onSelect = {
                                    val selectedIndex = playlist.indexOfFirst { it.id == station.id }
                                    if (selectedIndex >= 0) onSelectStation(selectedIndex)
                                },
                                onDelete = {
                                    onRemoveStation(station.id)
                                    revealedDeleteStationId.value = null
                                },
                                onAddToScenario = {
                                    onAddToScenario(station)
                                },
                                onDragStart = {
                                    revealedDeleteStationId.value = null
                                    draggingStationId.value = station.id
                                    dragAccumulatedY.value = 0f
                                },
                                onDragEnd = remember(onReorderPlaylist, localPlaylist) {
                                    {
                                        draggingStationId.value = null
                                        dragAccumulatedY.value = 0f
                                        // Reads localPlaylist.value at call time, so the order
                                        // reached through every swap made during the drag is the
                                        // one reported.
                                        onReorderPlaylist(localPlaylist.value)
                                    }
                                },
                                onDrag = { dragAmount ->
                                    dragAccumulatedY.value += dragAmount

                                    // 计算目标索引
                                    val currentIndex = localPlaylist.value.indexOfFirst { it.id == station.id }
                                    if (currentIndex != -1) {
                                        // The currentIndex declared just above shadows the
                                        // constructor field and is this row's position in
                                        // localPlaylist; a swap needs 60% of an item height, e.g.
                                        // 60 when itemHeightPx is 100.
                                        val threshold = itemHeightPx * 0.6f

                                        // Moves down only when the row is not already last, and
                                        // the upward branch likewise stops at index 0.
                                        if (dragAccumulatedY.value > threshold && currentIndex < localPlaylist.value.size - 1) {
                                            // 向下移动
                                            val newList = localPlaylist.value.toMutableList()
                                            val itemToMove = newList.removeAt(currentIndex)
                                            newList.add(currentIndex + 1, itemToMove)
                                            localPlaylist.value = newList
                                            // Subtracting one item height keeps the offset
                                            // relative to the new slot: with height 100, an
                                            // accumulated 65 becomes -35, so another swap needs 95
                                            // more pixels.
                                            dragAccumulatedY.value -= itemHeightPx
                                        } else if (dragAccumulatedY.value < -threshold && currentIndex > 0) {
                                            // 向上移动
                                            val newList = localPlaylist.value.toMutableList()
                                            val itemToMove = newList.removeAt(currentIndex)
                                            newList.add(currentIndex - 1, itemToMove)
                                            localPlaylist.value = newList
                                            // Mirrors the downward case, e.g. -65 becomes 35 after
                                            // moving up one slot.
                                            dragAccumulatedY.value += itemHeightPx
                                        }
                                    }
                                }
                            )
                        }
                    }
}
