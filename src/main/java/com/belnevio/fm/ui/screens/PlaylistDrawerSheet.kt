/*
 * Shows a playlist as a modal bottom sheet where a station can be tapped to play, swiped left to
 * reveal a delete pad, or, in edit mode, long-pressed and dragged to a new position.
 * PlaylistDrawerSheet owns the list-wide state: a local copy of the playlist that drags reorder in
 * place, the id of the one row marked as revealed, and the id and leftover offset of the row being
 * dragged. Each row is a SwipeablePlaylistItem that keeps its own horizontal swipe offset and
 * reports gestures back through callbacks, which the sheet turns into state changes or calls to
 * its caller. A new order reaches the caller through onReorderPlaylist only when a drag ends.
 * Which row is current, and which index a tap selects, are always looked up by station id in the
 * caller's playlist, not in the local copy.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Hosts the header (scenario title, speed test, edit toggle, close) and the station list; it reads
 * playlist, currentIndex, isPlaying and latencies each composition, and its callbacks are invoked
 * with indices and ids from the caller's playlist.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistDrawerSheet(
    playlist: List<RadioStation>,
    currentIndex: Int,
    isPlaying: Boolean,
    selectedScenario: String,
    latencies: Map<String, Long>,
    isSpeedTesting: Boolean = false,
    onSelectStation: (Int) -> Unit,
    onRunSpeedTest: () -> Unit = {},
    onSortByLatency: () -> Unit = {},
    onRemoveStation: (stationId: String) -> Unit = {},
    onMoveStation: (fromIndex: Int, toIndex: Int) -> Unit = { _, _ -> },
    onReorderPlaylist: ((List<RadioStation>) -> Unit)? = null,
    onAddToScenario: (RadioStation) -> Unit = {},
    fontScale: Float = 1.0f,
    onDismiss: () -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to its full height
    // instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val listState = rememberLazyListState()
    val cfg = LocalConfiguration.current
    // Caps the content at 78% of the screen height, for example 800dp of screen gives a 624dp
    // limit, so the list scrolls inside the sheet instead of filling the screen.
    val maxHeight = (cfg.screenHeightDp * 0.78f).dp

    // Edit mode shows position numbers and drag handles, allows long-press reordering, and turns
    // off tap-to-select on rows.
    var isEditing by remember { mutableStateOf(false) }
    // Keyed on playlist, so a playlist from the caller that is not equal to the previous one
    // throws away any local order and starts again from the caller's list.
    var localPlaylist by remember(playlist) { mutableStateOf(playlist) }
    // Holds at most one station id, so marking one row as revealed un-marks any other, and that
    // row's effect then slides it shut.
    var revealedDeleteStationId by remember { mutableStateOf<String?>(null) }
    // Set only while a long-press drag that began in edit mode is active; rows compare against it
    // to decide whether a drag event is theirs.
    var draggingStationId by remember { mutableStateOf<String?>(null) }
    // Pixels the dragged row has moved that have not yet been turned into a position change; the
    // row is drawn shifted by this amount so it stays under the finger.
    var dragAccumulatedY by remember { mutableStateOf(0f) }

    val baseDensity = LocalDensity.current
    // Keeps the real pixel density and multiplies only the font scale, so sp text grows while dp
    // sizes stay the same; a system scale of 1.0 with fontScale 1.2 draws 14.sp text at 16.8dp.
    val packDensity = remember(baseDensity, fontScale) {
        Density(baseDensity.density, baseDensity.fontScale * fontScale)
    }

    // Row height used to turn drag distance into steps; because packDensity keeps the base
    // density, fontScale does not change this value.
    val itemHeightPx = with(packDensity) { 68.dp.toPx() }

    // Runs once when the sheet first appears, scrolling so up to two rows sit above the current
    // one: index 5 scrolls to row 3, index 1 to row 0; an out-of-range index leaves the list at
    // the top.
    LaunchedEffect(Unit) {
        if (currentIndex in playlist.indices) {
            listState.scrollToItem((currentIndex - 2).coerceAtLeast(0))
        }
    }

    // Dismissal by swipe-down or outside tap goes to the same onDismiss as the close button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = DragonTheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // Everything inside the sheet sees packDensity, so fontScale applies to all text in the
        // header and rows.
        CompositionLocalProvider(LocalDensity provides packDensity) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .padding(horizontal = 16.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Takes the remaining width so the three buttons keep their size; a long
                    // scenario name is cut to one line with an ellipsis.
                    Text(
                        selectedScenario,
                        modifier = Modifier.weight(1f),
                        color = DragonTheme.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Disabled while a test runs, and the spinner replaces the icon, so a second
                    // test cannot be started until the caller clears isSpeedTesting.
                    IconButton(onClick = onRunSpeedTest, enabled = !isSpeedTesting) {
                        if (isSpeedTesting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                                color = DragonTheme.primary
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Outlined.Speed,
                                contentDescription = "Speed test",
                                tint = DragonTheme.primary
                            )
                        }
                    }
                    // The same button toggles into edit mode and back, switching between the edit
                    // and check icons.
                    IconButton(onClick = { isEditing = !isEditing }) {
                        Icon(
                            imageVector = if (isEditing) Icons.Outlined.Check else Icons.Outlined.Edit,
                            contentDescription = if (isEditing) "Done" else "Edit",
                            tint = DragonTheme.primary
                        )
                    }
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Outlined.Close,
                            contentDescription = "Close",
                            tint = DragonTheme.textSecondary
                        )
                    }
                }

                // Rows are drawn from localPlaylist, so a drag's reordering shows at once, before
                // the caller has been told of the new order.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 24.dp)
                ) {
                    // Station ids as keys keep each row's remembered swipe offset and gesture
                    // handlers attached to its station while rows move; LazyColumn requires these
                    // keys to be unique.
                    itemsIndexed(localPlaylist, key = { _, station -> station.id }) { index, station ->
                        val isCurrent = playlist.getOrNull(currentIndex)?.id == station.id
                        // Only the row whose id matches draggingStationId receives
                        // dragAccumulatedY as its offset; every other row gets 0.
                        val isDragging = draggingStationId == station.id
                        SwipeablePlaylistItem(
                            index = index,
                            station = station,
                            isCurrent = isCurrent,
                            isItemPlaying = isCurrent && isPlaying,
                            latency = latencies[station.id],
                            isEditing = isEditing,
                            isRevealed = revealedDeleteStationId == station.id,
                            isDragging = isDragging,
                            dragOffsetY = if (isDragging) dragAccumulatedY else 0f,
                            onReveal = { revealedDeleteStationId = station.id },
                            onCollapse = {
                                if (revealedDeleteStationId == station.id) {
                                    // Clears only when this station is the one marked, so a
                                    // collapse from one row cannot un-mark a different revealed
                                    // row.
                                    revealedDeleteStationId = null
                                }
                            },
                            onSelect = {
                                val target = playlist.indexOfFirst { it.id == station.id }
                                if (target >= 0) {
                                    // The target index is looked up by id in the caller's
                                    // playlist, since local drag order may differ; a station
                                    // missing from it is ignored.
                                    onSelectStation(target)
                                }
                            },
                            onDelete = {
                                revealedDeleteStationId = null
                                onRemoveStation(station.id)
                            },
                            onAddToScenario = { onAddToScenario(station) },
                            onDragStart = {
                                if (isEditing) {
                                    // Outside edit mode the long press still reaches this
                                    // callback, but nothing is recorded, so later drag events fail
                                    // the id check and do nothing; any revealed delete pad is
                                    // closed first.
                                    revealedDeleteStationId = null
                                    draggingStationId = station.id
                                    dragAccumulatedY = 0f
                                }
                            },
                            onDrag = { dy ->
                                if (draggingStationId == station.id) {
                                    // The id check drops events from a row that is not the one
                                    // being dragged.
                                    dragAccumulatedY += dy
                                    val from = localPlaylist.indexOfFirst { it.id == station.id }
                                    // Move the item once the drag has covered a whole row height
                                    val steps = (dragAccumulatedY / itemHeightPx).toInt()
                                    if (from >= 0 && steps != 0) {
                                        // Worked through with a 187px row: at index 3 with 200px
                                        // accumulated, steps is 1, so the station moves to index
                                        // 4; any step that would pass either end is clamped to the
                                        // first or last index.
                                        val to = (from + steps).coerceIn(0, localPlaylist.lastIndex)
                                        if (to != from) {
                                            // A new list is assigned instead of editing the old
                                            // one, so Compose sees the state change and redraws
                                            // the rows.
                                            localPlaylist = localPlaylist.toMutableList().apply {
                                                add(to, removeAt(from))
                                            }
                                            // Removing the distance actually moved keeps the
                                            // remainder: 200px minus 187px leaves 13px, so the row
                                            // stays under the finger at its new slot; when
                                            // clamping stops the move, the remainder is kept in
                                            // full.
                                            dragAccumulatedY -= (to - from) * itemHeightPx
                                        }
                                    }
                                }
                            },
                            onDragEnd = {
                                if (draggingStationId == station.id) {
                                    // Only the row that started the drag finishes it; clearing the
                                    // offset snaps the row into its slot before the caller is
                                    // given the order.
                                    draggingStationId = null
                                    dragAccumulatedY = 0f
                                    onReorderPlaylist?.invoke(localPlaylist)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * One list row: a tile that slides left over a red delete pad, shows name, subtitle, optional
 * dedicated-line and latency badges, and turns horizontal swipes, long-press drags and taps into
 * the sheet's callbacks.
 */
@Composable
internal fun SwipeablePlaylistItem(
    index: Int,
    station: RadioStation,
    isCurrent: Boolean,
    isItemPlaying: Boolean,
    latency: Long?,
    isEditing: Boolean,
    isRevealed: Boolean,
    isDragging: Boolean,
    dragOffsetY: Float,
    onReveal: () -> Unit,
    onCollapse: () -> Unit,
    onSelect: () -> Unit,
    onDelete: () -> Unit,
    onAddToScenario: () -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val deleteWidth = 76.dp
    // Width of the delete pad in pixels; it is also how far the tile can slide left.
    val deleteWidthPx = with(density) { deleteWidth.toPx() }
    // Horizontal tile offset in pixels, kept between minus the pad width (open) and 0 (closed),
    // and remembered per row because rows are keyed by station id.
    val offsetX = remember { Animatable(0f) }
    // The long-press gesture below outlives recompositions; these keep it on the sheet's latest
    // callbacks, which work on the playlist the sheet holds now.
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    // Every drag callback is read through these holders at event time, not captured once when the
    // gesture detector starts.
    val currentOnDrag by rememberUpdatedState(onDrag)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)

    val swipePullPx = deleteWidthPx
    // Follows the sheet's reveal state, so a row closes itself when another row becomes the
    // revealed one or the delete clears the mark.
    LaunchedEffect(isRevealed) {
        offsetX.animateTo(if (isRevealed) -swipePullPx else 0f, tween(200))
    }

    // The drag styling goes on this outer box, so the delete pad behind the tile moves and scales
    // with it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(if (isDragging) 20f else 1f)
            .graphicsLayer {
                // Moving in the graphics layer shifts only the drawing, so the list layout does
                // not change until the sheet moves the item in localPlaylist; the raised zIndex
                // draws it over its neighbours.
                translationY = dragOffsetY
                scaleX = if (isDragging) 1.04f else 1f
                scaleY = if (isDragging) 1.04f else 1f
                // A larger shadow and a 4% scale-up mark the row being dragged.
                shadowElevation = if (isDragging) 24f else 0f
            }
    ) {
        // Delete pad behind the tile
        if (offsetX.value < -2f) {
            // Drawn only once the tile has slid more than 2px, so nothing red shows behind a
            // closed tile; the whole pad area is clickable, while the icon and label sit in the
            // pad-wide strip at the right edge.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(14.dp))
                    .background(LiveRed)
                    .clickable { onDelete() },
                contentAlignment = Alignment.CenterEnd
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(deleteWidth),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            Icons.Outlined.Delete,
                            contentDescription = "删除",
                            modifier = Modifier.size(19.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            "删除",
                            color = Color.White,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // Gesture order on this tile: the horizontal swipe detector, then the long-press drag
        // detector, then the click handler; the first two restart only when the station id
        // changes.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .pointerInput(station.id) {
                    // Swiping is not gated on isEditing, so the delete pad can be opened in both
                    // modes.
                    detectHorizontalDragGestures(
                        onDragStart = { },
                        onDragEnd = {
                            // Settle open past half the pad width, otherwise snap back
                            if (offsetX.value < -swipePullPx / 2) {
                                // Past half the pad the row settles open: a 152px pad opens once
                                // the tile ends left of -76px, and anything less snaps shut.
                                onReveal()
                                scope.launch { offsetX.animateTo(-swipePullPx, tween(200)) }
                            } else {
                                onCollapse()
                                scope.launch { offsetX.animateTo(0f, tween(200)) }
                            }
                        },
                        onDragCancel = {
                            onCollapse()
                            scope.launch { offsetX.animateTo(0f, tween(200)) }
                        },
                        onHorizontalDrag = { _, dragAmount ->
                            // Dragging left reveals the delete pad
                            scope.launch {
                                // Each drag event adds its amount and clamps, so the tile cannot
                                // move right of its resting place or further left than the pad
                                // width.
                                offsetX.snapTo(
                                    (offsetX.value + dragAmount).coerceIn(-swipePullPx, 0f)
                                )
                            }
                        }
                    )
                }
                .pointerInput(station.id) {
                    // Only the vertical part of the movement is passed on; a cancelled drag ends
                    // the same way as a finished one, so the sheet still reports the order reached
                    // so far.
                    detectDragGesturesAfterLongPress(
                        onDragStart = { currentOnDragStart() },
                        onDrag = { _, dragAmount -> currentOnDrag(dragAmount.y) },
                        onDragEnd = { currentOnDragEnd() },
                        onDragCancel = { currentOnDragEnd() }
                    )
                }
                .clickable {
                    // While the pad is open a tap only closes it, and in edit mode taps on a
                    // closed tile do nothing.
                    if (isRevealed) {
                        onCollapse()
                    } else if (!isEditing) {
                        onSelect()
                    }
                },
            shape = RoundedCornerShape(14.dp),
            color = if (isCurrent) DragonTheme.primary.copy(alpha = 0.12f) else DragonTheme.glassSurface,
            border = BorderStroke(
                if (isDragging) 1.5.dp else 1.dp,
                if (isDragging) DragonTheme.primary
                else if (isCurrent) DragonTheme.primary.copy(alpha = 0.7f)
                else DragonTheme.glassBorder
            )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge shows index + 1 from the sheet's local order, so numbers update while
                // a row is dragged.
                if (isEditing) {
                    Surface(
                        modifier = Modifier.size(24.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = DragonTheme.surfaceVariant.copy(alpha = 0.6f)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                "${index + 1}",
                                color = DragonTheme.textSecondary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                }

                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(DragonTheme.surfaceVariant),
                    contentAlignment = Alignment.Center
                ) {
                    // A non-blank favicon is loaded and cropped to the 42dp square; otherwise a
                    // radio icon is shown, tinted when the row is current.
                    if (!station.favicon.isNullOrBlank()) {
                        AsyncImage(
                            model = station.favicon,
                            contentDescription = station.name,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.Radio,
                            contentDescription = "Station",
                            modifier = Modifier.size(20.dp),
                            tint = if (isCurrent) DragonTheme.primary else DragonTheme.textSecondary
                        )
                    }
                }

                Spacer(modifier = Modifier.width(12.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        station.name,
                        color = if (isCurrent) DragonTheme.primary else DragonTheme.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    // Uses the state when it has text, otherwise falls back to the country.
                    val region = station.state?.takeIf { it.isNotBlank() } ?: station.country
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Rows for stations with a dedicated line get a small fixed-color tag
                        // before the subtitle.
                        if (station.hasDedicatedLine) {
                            Surface(
                                modifier = Modifier.padding(end = 5.dp),
                                shape = RoundedCornerShape(4.dp),
                                color = Color(0xFF00E5FF).copy(alpha = 0.15f),
                                border = BorderStroke(0.5.dp, Color(0xFF00E5FF).copy(alpha = 0.45f))
                            ) {
                                Text(
                                    "专线",
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                    color = Color(0xFF00E5FF),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        // A known current program replaces the region and frequency line and is
                        // shown in the accent color.
                        Text(
                            station.currentProgram ?: "$region • ${station.formattedFrequency}",
                            color = if (station.currentProgram != null) DragonTheme.primary.copy(alpha = 0.85f)
                            else DragonTheme.textSecondary,
                            fontSize = 11.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // No badge appears without a latency value; a negative value shows a dash
                        // on red, and otherwise the color follows the number: under 300ms primary,
                        // under 800ms cyan, for example 450ms, and anything higher neutral.
                        if (latency != null) {
                            Spacer(modifier = Modifier.width(6.dp))
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = when {
                                    latency < 0L -> LiveRed.copy(alpha = 0.16f)
                                    latency < 300L -> DragonTheme.primary.copy(alpha = 0.16f)
                                    latency < 800L -> DragonCyan.copy(alpha = 0.16f)
                                    else -> DragonTheme.surfaceVariant
                                }
                            ) {
                                Text(
                                    if (latency < 0L) "—" else "${latency}ms",
                                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
                                    color = DragonTheme.textPrimary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }

                // In edit mode the handle icon only marks the row as movable; the long press that
                // starts a drag works anywhere on the tile.
                if (isEditing) {
                    Icon(
                        imageVector = Icons.Outlined.DragHandle,
                        contentDescription = "Drag to reorder",
                        modifier = Modifier
                            .size(26.dp)
                            .padding(4.dp),
                        tint = DragonTheme.primary.copy(alpha = 0.85f)
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(
                            onClick = onAddToScenario,
                            modifier = Modifier.size(32.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Radio,
                                contentDescription = "Station"
                            )
                        }
                        // Only the current row gets AudioEqualizerWave, which is passed whether
                        // that row is playing.
                        if (isCurrent) {
                            Spacer(modifier = Modifier.width(4.dp))
                            AudioEqualizerWave(
                                isItemPlaying,
                                DragonTheme.primary,
                                Modifier.height(18.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
