/*
 * Builds the bottom sheet in which the listener picks, orders, hides and edits listening
 * scenarios, shown as a four-column grid of mode slots with dialogs layered over it. On every
 * composition the grid list is assembled from three sources: an optional favourites mode, the
 * caller's custom scenarios, and the built-in presets that have not been hidden. That list is
 * sorted by the saved scenario order and then replayed through a local key list that drag
 * reordering rewrites. Persistent changes leave only through the callback parameters; the sheet
 * holds just transient UI state such as the expanded flag, organize mode, drag position and which
 * dialog is open. The manager, quick action, edit, create and delete dialogs each open from one
 * boolean or nullable state, and closing them clears it, often in the same click that sets the
 * next one.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.LocalCafe
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.NearMe
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.zIndex
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.getAvailableModernIcons
import com.belnevio.fm.data.model.resolveScenarioIcon
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed
import com.belnevio.fm.ui.theme.ThemePreset

/**
 * Every list the grid shows is derived afresh from the parameters on each composition, so a caller
 * that updates customScenarios, deletedDefaultScenarios or scenarioOrder after a callback sees the
 * grid follow. selectedScenario is matched against each mode's scenarioKey, not its title.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun StudioDrawerSheet(
    station: RadioStation?,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    isRecording: Boolean,
    recordingDurationSec: Int,
    sleepTimerMinutes: Int?,
    selectedScenario: String = "精选推荐",
    customScenarios: List<com.belnevio.fm.data.model.CustomScenarioMode> = emptyList(),
    deletedDefaultScenarios: Set<String> = emptySet(),
    scenarioOrder: List<String> = emptyList(),
    favoriteCount: Int = 0,
    currentTheme: com.belnevio.fm.ui.theme.ThemePreset = ThemePreset.SODA_OBSIDIAN,
    fontScale: Float = 1f,
    onDismiss: () -> Unit,
    onSelectScenario: (String) -> Unit = {},
    onDeleteCustomScenario: (String) -> Unit = {},
    onDeleteDefaultScenario: (String) -> Unit = {},
    onRestoreDefaultScenarios: () -> Unit = {},
    onUpdateCustomScenario: (String, String, String) -> Unit = { _, _, _ -> },
    onReorderCustomScenarios: (List<com.belnevio.fm.data.model.CustomScenarioMode>) -> Unit = {},
    onReorderAllScenarios: (List<String>) -> Unit = {},
    onCreateCustomScenario: (String, String) -> Unit = { _, _ -> },
    onTriggerSpeedSort: () -> Unit = {},
    onSelectTheme: (com.belnevio.fm.ui.theme.ThemePreset) -> Unit = {},
    onToggleRecording: () -> Unit,
    onSetSleepTimer: (Int?) -> Unit
) {
    // 收起/展开
    val isExpandedState = remember { mutableStateOf(false) }
    // The MutableState holder is kept alongside the delegated var because the drag gesture helper
    // receives the holder itself and so works with the current value from outside this scope.
    var isExpanded by isExpandedState

    // 场景管理模式
    var showScenarioManager by remember { mutableStateOf(false) }
    // The create dialog opens only from the manager dialog's 新建场景 button, which closes the manager
    // in the same click.
    var showCreateDialog by remember { mutableStateOf(false) }
    // Non-null while the edit dialog is showing; that dialog seeds its fields from this scenario's
    // title and icon key.
    val customScenarioToEditState = remember { mutableStateOf<com.belnevio.fm.data.model.CustomScenarioMode?>(null) }
    var customScenarioToEdit by customScenarioToEditState
    // Non-null while the hide or delete confirmation is showing; the same holder is also handed to
    // the manager dialog's row content.
    val modeToDeleteState = remember { mutableStateOf<DrawerModeItem?>(null) }
    var modeToDelete by modeToDeleteState
    // Set by a long press on a slot outside organize mode; a non-null value opens the quick action
    // dialog for that mode.
    var quickActionItem by remember { mutableStateOf<DrawerModeItem?>(null) }

    // A built-in is dropped when deletedDefaultScenarios holds its scenarioKey, or any string that
    // contains its title. The two can differ: the local mode has title 本地广播 but key 本地电台, so
    // hiding it stores 本地电台, while an entry such as 本地广播电台 would also hide it through the title
    // test.
    val DEFAULT_MODES = listOf(
        DrawerModeItem(id = "builtin_featured", title = "精选推荐", subtitle = "全国高分旗舰电台合集", iconEmoji = "✨", iconVector = Icons.Outlined.AutoAwesome, scenarioKey = "精选推荐"),
        DrawerModeItem(id = "builtin_commute", title = "潮流通勤", subtitle = "轻快节奏与最新热门金曲", iconEmoji = "🎵", iconVector = Icons.Outlined.MusicNote, scenarioKey = "潮流通勤"),
        DrawerModeItem(id = "builtin_traffic", title = "路况交通", subtitle = "实时拥堵与应急广播导航", iconEmoji = "🚗", iconVector = Icons.Outlined.DirectionsCar, scenarioKey = "路况交通"),
        DrawerModeItem(id = "builtin_sleep", title = "晚间助眠", subtitle = "纯音乐与深夜温情慢播", iconEmoji = "🌙", iconVector = Icons.Outlined.Bedtime, scenarioKey = "晚间助眠"),
        DrawerModeItem(id = "builtin_news", title = "实时新闻", subtitle = "国家之声与全球焦点资讯", iconEmoji = "🎙", iconVector = Icons.Outlined.Mic, scenarioKey = "实时新闻"),
        DrawerModeItem(id = "builtin_focus", title = "咖啡专注", subtitle = "爵士白噪与Lo-Fi轻音乐", iconEmoji = "☕", iconVector = Icons.Outlined.LocalCafe, scenarioKey = "咖啡专注"),
        DrawerModeItem(id = "builtin_classic", title = "华语经典", subtitle = "岁月金曲与怀旧老歌回响", iconEmoji = "📻", iconVector = Icons.Outlined.MusicNote, scenarioKey = "华语经典"),
        DrawerModeItem(id = "builtin_rock", title = "摇滚动感", subtitle = "摇滚硬核与潮流电音节奏", iconEmoji = "⚡", iconVector = Icons.Outlined.Speed, scenarioKey = "摇滚流行"),
        DrawerModeItem(id = "builtin_world", title = "环球视界", subtitle = "跨越国界的多语言国际广播", iconEmoji = "🌐", iconVector = Icons.Outlined.Public, scenarioKey = "环球视界"),
        DrawerModeItem(id = "builtin_local", title = "本地广播", subtitle = "附近省市同城广播向导", iconEmoji = "📍", iconVector = Icons.Outlined.NearMe, scenarioKey = "本地电台"),
        DrawerModeItem(id = "builtin_roam", title = "随机漫游", subtitle = "随心跳动发现未听过电波", iconEmoji = "🎲", iconVector = Icons.Outlined.Casino, scenarioKey = "随机漫游")
    ).filter { item ->
        !deletedDefaultScenarios.contains(item.scenarioKey) &&
            deletedDefaultScenarios.none { deleted -> deleted.contains(item.title) }
    }

    // 收藏专属模式（只有有收藏时才显示）
    val favoriteModes = if (favoriteCount > 0) listOf(
        DrawerModeItem(id = "fav_mode", title = "我的收藏", subtitle = "心选电台，专属私藏音频流", iconEmoji = "💖", iconVector = Icons.Outlined.Star, scenarioKey = "我的收藏", isFavoriteMode = true, stationCount = favoriteCount)
    ) else emptyList()

    // Custom scenarios whose id or title contains canton, ignoring case, or whose title contains
    // 粤语, never reach the grid or the manager. Each remaining one becomes a mode keyed by its
    // title, with 📻 as its icon when it has none and its station count attached.
    val customModesMapped = customScenarios
        .filter { !it.id.contains("canton", ignoreCase = true) && !it.title.contains("canton", ignoreCase = true) && !it.title.contains("粤语", ignoreCase = true) }
        .map { custom ->
        DrawerModeItem(id = custom.id, title = custom.title, subtitle = "自定义专属个性场景", iconEmoji = custom.iconEmoji ?: "📻", scenarioKey = custom.title, isCustom = true, stationCount = custom.stations.size)
    }

    // 完整模式列表：收藏模式 + 自定义模式 + 未删除的预设模式
    val combinedModes = favoriteModes + customModesMapped + DEFAULT_MODES
    // 如果有自定义排序，按保存的顺序排列
    val allModes = if (scenarioOrder.isNotEmpty()) {
        // sortedBy is stable, so modes missing from scenarioOrder all share rank 999 and keep
        // their combined order after the saved ones. Example: a saved order of [实时新闻, 精选推荐] over
        // favourites, one custom C and the presets yields 实时新闻, 精选推荐, then 我的收藏, C and the
        // remaining presets as they were.
        combinedModes.sortedBy { item ->
            val idx = scenarioOrder.indexOf(item.scenarioKey)
            if (idx >= 0) idx else 999
        }
    } else combinedModes

    // 本地排序键，模式列表变化时重新初始化
    val localOrderedKeysState = remember(allModes) { mutableStateOf(allModes.map { it.scenarioKey }) }
    // The key list is recreated from allModes whenever remember sees an allModes unequal to the
    // previous one, so a local drag order survives only while the incoming modes stay the same.
    // The drag helper writes new orders into this holder.
    val localOrderedKeys by localOrderedKeysState
    // 按 localOrderedKeys 排列（可拖拽排序）
    val reordered = remember(localOrderedKeys, allModes) {
        // Modes are looked up by key so the local order can be replayed; keys no longer present in
        // allModes are simply skipped.
        val modesByKey = allModes.associateBy { it.scenarioKey }
        val result = mutableListOf<DrawerModeItem>()
        localOrderedKeys.forEach { key ->
            modesByKey[key]?.let { result.add(it) }
        }
        // 补上可能新增但 localOrderedKeys 里没有的
        for (item in allModes) {
            // Modes that appeared after the key list was built go to the end. Example: keys [A, B]
            // with allModes [B, C, A] give A, B, C.
            if (!localOrderedKeys.contains(item.scenarioKey)) {
                result.add(item)
            }
        }
        // Rebuilt only when the key list or allModes changes, not on every recomposition.
        result
    }
    val isOrganizeModeState = remember { mutableStateOf(false) }
    // Organize mode shows every mode, outlines each slot, turns off the quick action long press
    // and installs the drag gesture on the grid. It is also exposed as a holder for the drag
    // helper.
    var isOrganizeMode by isOrganizeModeState
    // 收起模式：最多显示8个，展开或整理时全部
    val visibleModes = if (!isExpanded && !isOrganizeMode && reordered.size > 8) reordered.take(8) else reordered

    // 场景拖拽排序状态
    val draggingScenarioKeyState = remember { mutableStateOf<String?>(null) }
    // Key of the slot being dragged, or null. Slots compare their scenarioKey to it, so the lifted
    // look follows the mode rather than a grid position while the order changes underneath.
    val draggingScenarioKey by draggingScenarioKeyState
    // Slot rectangles keyed by grid index (row * 4 + column), recorded as each slot is positioned,
    // and handed with the grid coordinates to the drag gesture and the dragged slot's graphics
    // layer.
    val slotBounds = remember { mutableStateMapOf<Int, Rect>() }
    val gridCoordinatesState = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The pointer position and touch anchor are shared between the drag gesture, which receives
    // both holders, and the graphics layer of the dragged slot.
    val dragCurrentPositionState = remember { mutableStateOf(Offset.Zero) }
    val dragTouchAnchorState = remember { mutableStateOf(Offset.Zero) }

    val localDensity = LocalDensity.current
    // 根据字号缩放调整密度，确保底部抽屉标题、字体和内部各项元素渲染尺寸一致
    val customDensity = remember(localDensity, fontScale) {
        // Only fontScale is multiplied, so sp text grows while dp sizes such as slot padding and
        // the 22 dp icons stay put. Example: a system font scale of 1.15 with fontScale 1.2
        // renders text at 1.38 times its sp size.
        Density(
            density = localDensity.density,
            fontScale = localDensity.fontScale * fontScale
        )
    }
    val colors = DragonTheme.surface

    // Dismissing the sheet only calls onDismiss; the dialogs further down are composed after the
    // sheet, outside its content, and are driven by their own state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = colors,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The overridden density reaches everything inside the sheet but not the dialogs, which
        // sit outside this provider.
        CompositionLocalProvider(LocalDensity provides customDensity) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("场景工作室", color = DragonTheme.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // Hidden built-ins come back from here, as the hide confirmation says.
                    if (deletedDefaultScenarios.isNotEmpty()) {
                        TextButton(onClick = onRestoreDefaultScenarios) { Text("恢复默认") }
                    }
                    // Opens the manager dialog, which lists modes in allModes order rather than
                    // any local drag order.
                    TextButton(onClick = { showScenarioManager = true }) { Text("管理") }
                }
                // A grid of four slots a row. Outside organize mode a tap selects the mode and a long
                // press opens its quick actions; in organize mode a long press drags the slot to a new
                // place, and the order is saved when the drag ends.
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .onGloballyPositioned(GridCoordinatesUpdater(gridCoordinatesState))
                        .pointerInput(isOrganizeMode, onReorderAllScenarios) {
                            // pointerInput restarts its block when isOrganizeMode or the reorder
                            // callback changes, so leaving organize mode cancels the running
                            // detector and installs none. The State holders are passed rather than
                            // their values so the helper always works on current data.
                            if (isOrganizeMode) {
                                studioDrawerSheetDragGesture(
                                    slotBounds, localOrderedKeysState, isExpandedState, isOrganizeModeState,
                                    draggingScenarioKeyState, dragTouchAnchorState, dragCurrentPositionState, onReorderAllScenarios
                                )
                            }
                        }
                ) {
                    // Rows are chunks of four, and the slot index is rebuilt as row * 4 + column
                    // so that it matches the slotBounds keys. Example: ten modes give rows of 4, 4
                    // and 2, and the second slot of the last row has index 9.
                    visibleModes.chunked(4).forEachIndexed { row, rowModes ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            rowModes.forEachIndexed { column, item ->
                                val index = row * 4 + column
                                val isDragging = item.scenarioKey == draggingScenarioKey
                                // Selection compares scenario keys, so the rock mode is
                                // highlighted when selectedScenario is 摇滚流行 even though its title
                                // reads 摇滚动感.
                                val isCur = item.scenarioKey == selectedScenario
                                // zIndex draws the dragged slot above the other slots of its row.
                                // In organize mode onLongClick is null, so a long press goes to
                                // the grid's drag gesture instead of opening quick actions.
                                Surface(
                                    shape = RoundedCornerShape(14.dp),
                                    color = if (isCur) DragonCyan else DragonTheme.surfaceVariant,
                                    border = if (isOrganizeMode) BorderStroke(1.dp, DragonTheme.primary.copy(alpha = 0.5f)) else null,
                                    modifier = Modifier
                                        .weight(1f)
                                        .onGloballyPositioned(SlotBoundsRecorder(slotBounds, index, gridCoordinatesState))
                                        .zIndex(if (isDragging) 1f else 0f)
                                        .graphicsLayer(DraggingItemGraphicsLayer(isDragging, slotBounds, index, dragCurrentPositionState, dragTouchAnchorState))
                                        .combinedClickable(
                                            onClick = ScenarioItemClick(onSelectScenario, item, onDismiss, isOrganizeModeState),
                                            onLongClick = if (isOrganizeMode) null else ({ quickActionItem = item })
                                        )
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp)) {
                                        // A dark tint keeps the icon readable on the cyan of the
                                        // selected slot.
                                        Icon(
                                            modeIcon(item),
                                            contentDescription = null,
                                            tint = if (isCur) Color(0xFF0F172A) else DragonTheme.primary,
                                            modifier = Modifier.size(22.dp)
                                        )
                                        ScenarioLabelContent(isCur, item.title)
                                    }
                                }
                            }
                            // Empty weighted spacers pad a short final row so its slots keep the
                            // width of those above; ten modes leave two spacers in the last row.
                            repeat(4 - rowModes.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The toggle appears only with more than eight modes and outside organize
                    // mode, which already shows them all. Example: eleven presets plus the
                    // favourites mode make twelve, so eight show while collapsed and the button
                    // reads 展开全部 (12).
                    if (reordered.size > 8 && !isOrganizeMode) {
                        TextButton(onClick = { isExpanded = !isExpanded }) { Text(if (isExpanded) "收起" else "展开全部 (${reordered.size})") }
                    }
                    Spacer(Modifier.weight(1f))
                    // Toggling organize mode also changes the grid's pointerInput key, which adds
                    // or removes the drag gesture.
                    TextButton(onClick = { isOrganizeMode = !isOrganizeMode }) { Text(if (isOrganizeMode) "完成整理" else "整理排序") }
                }
            }
        }
    }

    // 场景管理对话框
    if (showScenarioManager) {
        val configuration = LocalConfiguration.current
        // Caps the dialog body at 85% of the screen height so a long list scrolls inside it; an
        // 800 dp tall screen gives 680 dp.
        val dialogMaxHeight = (configuration.screenHeightDp * 0.85f).dp

        AlertDialog(
            onDismissRequest = { showScenarioManager = false },
            confirmButton = {
                TextButton(onClick = { showScenarioManager = false }) {
                    Text("确定")
                }
            },
            title = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("场景管理", color = DragonTheme.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Closes the manager in the same click that opens the create dialog, so the
                    // two never show together.
                    Surface(
                        onClick = {
                            showScenarioManager = false
                            showCreateDialog = true
                        },
                        shape = RoundedCornerShape(8.dp),
                        color = DragonTheme.primary.copy(alpha = 0.15f),
                        border = BorderStroke(1.dp, DragonTheme.primary.copy(alpha = 0.4f))
                    ) {
                        Text(
                            "新建场景",
                            color = DragonTheme.primary,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                }
            },
            text = {
                Column(modifier = Modifier.heightIn(max = dialogMaxHeight)) {
                    Text("调整场景顺序、编辑标题或矢量图标", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(12.dp))
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // One row renderer is built per content pass and called for each index
                        // with the LazyItemScope. It receives the same edit and delete holders
                        // that drive the edit dialog and delete confirmation below.
                        val rowContent = DrawerModeItemContent(
                            allModes, allModes, onReorderAllScenarios, customScenarios, customScenarioToEditState, modeToDeleteState
                        )
                        // The manager rows cover the same modes as the grid, including those the
                        // collapsed grid leaves out.
                        items(allModes.size) { index -> rowContent(this, index) }
                    }
                }
            },
            shape = RoundedCornerShape(20.dp),
            containerColor = DragonTheme.surface
        )
    }

    // 自定义场景管理对话框
    quickActionItem?.let { target ->
        AlertDialog(
            onDismissRequest = { quickActionItem = null },
            confirmButton = {
                TextButton(onClick = { quickActionItem = null }) {
                    Text("关闭")
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Uses the same icon resolution as the grid slots.
                    Icon(modeIcon(target), null, modifier = Modifier.size(20.dp), tint = DragonTheme.primary)
                    Spacer(Modifier.width(8.dp))
                    Text("管理「${target.title}」", color = DragonTheme.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Editing is offered for custom modes only. The scenario is looked up by id;
                    // if none matches, the edit state stays null and no dialog opens, though the
                    // quick action dialog still closes.
                    if (target.isCustom) {
                        Surface(
                            onClick = {
                                customScenarioToEdit = customScenarios.find { it.id == target.id }
                                quickActionItem = null
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = DragonTheme.glassSurface
                        ) {
                            Text(
                                "编辑名称与图标",
                                color = DragonTheme.textPrimary,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
                            )
                        }
                    }
                    // Pinning sends a full key list built from allModes, with the target first and
                    // the rest in their current order. Example: keys [A, B, C] with target C send
                    // [C, A, B].
                    Surface(
                        onClick = {
                            onReorderAllScenarios(listOf(target.scenarioKey) + allModes.map { it.scenarioKey }.filter { it != target.scenarioKey })
                            quickActionItem = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        color = DragonTheme.glassSurface
                    ) {
                        Text(
                            "置顶到首位",
                            color = DragonTheme.textPrimary,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
                        )
                    }
                    // The favourites mode can be neither hidden nor deleted, so its dialog offers
                    // only pinning.
                    if (!target.isFavoriteMode) {
                        // Clearing quickActionItem and setting modeToDelete in one click swaps the
                        // quick action dialog for the confirmation.
                        Surface(
                            onClick = {
                                quickActionItem = null
                                modeToDelete = target
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = LiveRed.copy(alpha = 0.08f),
                            border = BorderStroke(1.dp, LiveRed.copy(alpha = 0.25f))
                        ) {
                            Text(
                                if (target.isCustom) "删除场景" else "隐藏场景",
                                color = LiveRed,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
                            )
                        }
                    }
                }
            },
            shape = RoundedCornerShape(18.dp),
            containerColor = DragonTheme.surface
        )
    }

    // 编辑自定义场景名称与图标的对话框
    customScenarioToEdit?.let { target ->
        var editTitle by remember(target.id) { mutableStateOf(target.title) }
        // Both fields are keyed on the scenario id, so editing a different scenario starts from
        // its stored values rather than the previous edit.
        var editIconKey by remember(target.id) { mutableStateOf(target.iconEmoji) }

        // Saving sends the id with the edited title and icon key, a null key going out as an empty
        // string; the title is sent as typed, blank or not.
        AlertDialog(
            onDismissRequest = { customScenarioToEdit = null },
            confirmButton = {
                TextButton(onClick = {
                    onUpdateCustomScenario(target.id, editTitle, editIconKey ?: "")
                    customScenarioToEdit = null
                }) {
                    Text("保存")
                }
            },
            dismissButton = {
                TextButton(onClick = { customScenarioToEdit = null }) {
                    Text("取消")
                }
            },
            title = {
                Text("编辑场景", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text("场景标题", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                    // singleLine keeps the title to one line of input.
                    OutlinedTextField(
                        value = editTitle,
                        onValueChange = { editTitle = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("输入场景标题") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = DragonTheme.textPrimary,
                            unfocusedTextColor = DragonTheme.textPrimary,
                            focusedBorderColor = DragonCyan,
                            unfocusedBorderColor = DragonTheme.glassBorder
                        )
                    )
                    Spacer(Modifier.height(14.dp))
                    Text("选择极简矢量图标", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(8.dp))
                    // The picker writes the chosen key into editIconKey; nothing is sent until 保存
                    // is pressed.
                    ModernIconSelector(
                        selectedKey = editIconKey,
                        onSelectKey = { editIconKey = it }
                    )
                }
            },
            shape = RoundedCornerShape(18.dp),
            containerColor = DragonTheme.surface
        )
    }

    // 新建自定义场景对话框
    if (showCreateDialog) {
        // These remember calls carry no key, yet each opening starts with an empty title and the
        // sparkles icon, because this state leaves composition whenever showCreateDialog turns
        // false.
        var newTitle by remember { mutableStateOf("") }
        var newIconKey by remember { mutableStateOf("sparkles") }

        AlertDialog(
            onDismissRequest = { showCreateDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (newTitle.isNotBlank()) {
                            // A blank or whitespace-only title leaves the dialog open and calls
                            // nothing.
                            onCreateCustomScenario(newTitle, newIconKey)
                            showCreateDialog = false
                        }
                    }
                ) {
                    Text("保存新建", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(onClick = { showCreateDialog = false }) { Text("取消") } },
            title = { Text("添加自定义场景", fontSize = 17.sp, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text("场景标题", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                    OutlinedTextField(
                        value = newTitle,
                        onValueChange = { newTitle = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("输入场景标题") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = DragonTheme.textPrimary,
                            unfocusedTextColor = DragonTheme.textPrimary,
                            focusedBorderColor = DragonCyan,
                            unfocusedBorderColor = DragonTheme.glassBorder
                        )
                    )
                    Spacer(Modifier.height(14.dp))
                    Text("选择极简矢量图标", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(8.dp))
                    ModernIconSelector(
                        selectedKey = newIconKey,
                        onSelectKey = { newIconKey = it }
                    )
                }
            },
            shape = RoundedCornerShape(18.dp),
            containerColor = DragonTheme.surface
        )
    }

    // 删除场景确认对话框
    modeToDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { modeToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    if (target.isCustom) {
                        // Custom scenarios are deleted by id. Built-ins are recognised by the
                        // "builtin" id prefix. Any other target leaves the dialog open and calls
                        // nothing.
                        onDeleteCustomScenario(target.id)
                        modeToDelete = null
                    } else if (target.id.startsWith("builtin")) {
                        // The scenarioKey, not the title, is what gets hidden, and it is the value
                        // the built-in filter checks first.
                        onDeleteDefaultScenario(target.scenarioKey)
                        modeToDelete = null
                    }
                }) {
                    Text("确定", color = LiveRed, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(onClick = { modeToDelete = null }) { Text("取消") } },
            title = { Text(if (target.isCustom) "删除自定义场景" else "隐藏默认场景", color = DragonTheme.textPrimary, fontWeight = FontWeight.Bold) },
            text = { Text(if (target.isCustom) "确定要删除自定义场景「${target.title}」吗？场景内的收录记录将被清除。" else "确定要从列表隐藏「${target.title}」吗？您随时可点击右上角「恢复默认」重新找回。", color = DragonTheme.textSecondary) },
            shape = RoundedCornerShape(16.dp),
            containerColor = DragonTheme.surface
        )
    }
}

/**
 * Shows every key from getAvailableModernIcons as tappable text in a horizontally scrolling row,
 * highlighting the one equal to selectedKey; a null selectedKey highlights none.
 */
@Composable
private fun ModernIconSelector(
    selectedKey: String?,
    onSelectKey: (String) -> Unit
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(getAvailableModernIcons()) { key ->
            Text(
                text = key,
                color = if (key == selectedKey) DragonTheme.primary else DragonTheme.textSecondary,
                modifier = Modifier.clickable { onSelectKey(key) }
            )
        }
    }
}

/**
 * A non-blank iconEmoji always wins, through resolveScenarioIcon; otherwise the mode's iconVector
 * is used, then the Radio icon. Every mode built in this file carries a non-null iconEmoji, so
 * only a blank one reaches the fallbacks.
 */
private fun modeIcon(mode: DrawerModeItem): ImageVector =
    if (!mode.iconEmoji.isNullOrBlank()) resolveScenarioIcon(mode.iconEmoji) else mode.iconVector ?: Icons.Outlined.Radio
