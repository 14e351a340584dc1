/*
 * Builds the radar exploration screen from MainViewModel flows: a header with speed-test,
 * latency-sort and save-as-scenario actions, a search row, tabs of tag groups over a row of tags,
 * and a grid of station cards. The ViewModel owns the query, group index, results, latencies and
 * scenarios. The screen itself keeps only the text being typed, the station waiting for the
 * scenario sheet, and whether the save dialog shows. Tap handlers are objects built from the
 * ViewModel and these MutableStates, so a tap calls into the ViewModel, and its new flow values
 * recompose the screen. The file also holds the station card, the scenario slot card and small
 * icon and text constants.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.AvailableModernIcons
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RealTagHelper
import com.belnevio.fm.ui.components.AddToScenarioBottomSheet
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.viewmodel.MainViewModel

/**
 * 电台雷达：搜索、探索分组与标签、结果列表、测速排序，以及把当前搜索保存为场景
 */
@Composable
fun RadarExploreScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    // Captured during composition because SaveModeAction runs from a click, outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    // Every flow is collected with collectAsState, so each emission recomposes the screen.
    // currentExploreTag and customScenarios stay as State objects because dialog and action code
    // reads their .value later.
    val stations by viewModel.exploreStations.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val radarQuery by viewModel.radarSearchQuery.collectAsState()
    val currentExploreTag = viewModel.currentExploreTag.collectAsState()
    val groupIndex by viewModel.currentExploreGroupIndex.collectAsState()
    val isSpeedTesting by viewModel.isSpeedTesting.collectAsState()
    val latencies by viewModel.latencies.collectAsState()
    val customScenarios = viewModel.customScenarios.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    val overrides by viewModel.scenarioStationOverrides.collectAsState()
    // Tag groups are static data, so they are computed once each time the screen enters
    // composition. groupIndex indexes into this list.
    val groups = remember { RealTagHelper.getTagGroups() }
    // The local text being typed. remember uses only the first radarQuery value, which is why the
    // effect below re-syncs it. Typing never reaches the ViewModel until a search runs.
    val searchQuery = remember { mutableStateOf(radarQuery) }
    val stationToAddToScenario = remember { mutableStateOf<RadioStation?>(null) }
    val showSaveModeDialog = remember { mutableStateOf(false) }

    // A tag opened from the flow screen arrives as the radar query.
    LaunchedEffect(radarQuery) { searchQuery.value = radarQuery }
    // Keyed on Unit, so this runs once per entry into composition. It loads the default explore
    // list only when there are no results and no query, so results or a tag query already present
    // are kept.
    LaunchedEffect(Unit) { if (stations.isEmpty() && radarQuery.isBlank()) viewModel.loadExploreInitial() }

    Column(modifier = Modifier.fillMaxSize().background(DragonTheme.background)) {
        ScreenHeader(title = "电台雷达", onBack = onBack) {
            // The chip starts the speed test in the ViewModel. Its content is drawn from the
            // running flag and the latencies collected above.
            Surface(onClick = { viewModel.runSpeedTest() }, shape = RoundedCornerShape(8.dp), color = DragonTheme.glassSurface) {
                SpeedTestRowContent(isSpeedTesting, latencies)
            }
            // The sorting is done by the ViewModel; this button only triggers it.
            IconButton(onClick = { viewModel.sortExploreByLatency() }) {
                Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = "按延迟排序", tint = DragonTheme.textPrimary)
            }
            // Only opens the save dialog. Nothing is saved until that dialog's confirm button is
            // tapped.
            IconButton(onClick = { showSaveModeDialog.value = true }) {
                Icon(Icons.Outlined.BookmarkAdd, contentDescription = "保存为场景", tint = DragonTheme.textPrimary)
            }
        }
        Row(modifier = Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the field all the width left over after the search and clear
            // buttons.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("搜索电台、地区或风格") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.searchOnline(searchQuery.value) })
            )
            // The button and the keyboard's Search action both submit the same local text, so both
            // paths behave the same.
            IconButton(onClick = { viewModel.searchOnline(searchQuery.value) }) {
                Icon(Icons.Outlined.Search, contentDescription = "搜索", tint = DragonTheme.primary)
            }
            // The clear button exists only while there is text, so an empty field sits next to the
            // search button alone.
            if (searchQuery.value.isNotEmpty()) {
                IconButton(onClick = ClearRadarSearchAction(viewModel, searchQuery)) {
                    Icon(Icons.Outlined.Close, contentDescription = "清除搜索", tint = DragonTheme.textSecondary)
                }
            }
        }
        // The selected tab comes from the ViewModel's groupIndex. A tap sends that index through
        // SetExploreGroupAction instead of changing local state.
        ScrollableTabRow(selectedTabIndex = groupIndex, containerColor = DragonTheme.background, contentColor = DragonTheme.primary, edgePadding = 12.dp) {
            groups.forEachIndexed { index, group ->
                Tab(selected = index == groupIndex, onClick = SetExploreGroupAction(viewModel, index), text = { Text(group.groupName) })
            }
        }
        // getOrNull with orEmpty gives an empty tag row when groupIndex falls outside groups, for
        // example index 5 with 4 groups, instead of throwing.
        val tags = groups.getOrNull(groupIndex)?.tags.orEmpty()
        LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Tags are keyed by title, and lazy list keys must be unique, so two tags with the
            // same title in one group would make the row throw. A tap calls searchByRealTag, and
            // the active tag state is passed along for the item to read.
            items(
                count = tags.size,
                key = TagItemKeyProvider({ it.title }, tags),
                contentType = TagItemContentTypeProvider({ null }, tags)
            ) { index -> RadarExploreTagItemContent(tags, currentExploreTag) { viewModel.searchByRealTag(it) }(this, index) }
        }
        when {
            // The spinner shows only when there is nothing to display yet. If a new search starts
            // while old results exist, the grid below keeps showing them.
            stations.isEmpty() && isSearching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = DragonTheme.primary)
            }
            // Reached when no search is running and the list is empty, for example after a search
            // that matched nothing.
            stations.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("没有找到相关电台，换个关键词试试", color = DragonTheme.textSecondary)
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Adaptive(160dp) fits as many columns of at least 160dp as the width allows. Keys
                // are station ids, which must be unique within the list. Each cell receives onBack
                // and stationToAddToScenario, which are exactly what ExploreItemPlayAction and
                // ExploreItemAddAction below need.
                items(
                    count = stations.size,
                    key = StationGridKey({ it.id }, stations),
                    contentType = ExploreItemContentType(ExploreGroupNoContentType, stations)
                ) { index -> ExploreItemContent(stations, viewModel, onBack, stationToAddToScenario)(this, index) }
            }
        }
    }

    // Composed after the Column so it appears over the screen. Any non-null station shows the
    // sheet, and dismissing sets the state back to null. Creating a scenario from the sheet seeds
    // it with this single station.
    stationToAddToScenario.value?.let { st ->
        AddToScenarioBottomSheet(
            station = st,
            customScenarios = customScenarios.value,
            scenarioOverrides = overrides,
            favoriteIds = favoriteIds,
            onToggleInScenario = { scenario -> viewModel.toggleStationInScenario(scenario, st) },
            onCreateScenarioWithStation = { title, iconKey -> viewModel.createCustomScenario(title, iconKey, listOf(st)) },
            onDismiss = { stationToAddToScenario.value = null }
        )
    }

    // State remembered inside this block is dropped when the dialog closes. Each opening therefore
    // starts with an empty title, the radio icon, replacing switched off and no target scenario.
    if (showSaveModeDialog.value) {
        val modeTitle = remember { mutableStateOf("") }
        val selectedIconKey = remember { mutableStateOf("radio") }
        val isReplacingExisting = remember { mutableStateOf(false) }
        val replaceModeId = remember { mutableStateOf("") }
        // Both ways of dismissing go through DismissSaveModeDialog. The confirm button hands
        // SaveModeAction the ViewModel, the context, the query, the active tag, the title, the
        // replace switch, the target id, the icon key and the visibility flag.
        AlertDialog(
            onDismissRequest = DismissSaveModeDialog(showSaveModeDialog),
            title = { Text("保存为我的场景", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // The placeholder shows the search text, or the active tag when the text is
                    // blank.
                    OutlinedTextField(
                        value = modeTitle.value,
                        onValueChange = ModeTitleChange(modeTitle),
                        label = { Text("场景名称") },
                        placeholder = { Text(searchQuery.value.ifBlank { currentExploreTag.value }) },
                        singleLine = true
                    )
                    Spacer(Modifier.height(10.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One tile per entry in AvailableModernIcons. The tile whose key equals
                        // selectedIconKey gets the primary tint, and tapping another tile replaces
                        // the key.
                        items(AvailableModernIcons) { opt ->
                            val selected = opt.key == selectedIconKey.value
                            Surface(
                                onClick = IconOptionSelect(opt, selectedIconKey),
                                shape = RoundedCornerShape(8.dp),
                                color = if (selected) DragonTheme.primary.copy(alpha = 0.2f) else DragonTheme.glassSurface
                            ) {
                                Icon(opt.icon, contentDescription = opt.label, modifier = Modifier.padding(6.dp).size(18.dp), tint = if (selected) DragonTheme.primary else DragonTheme.textSecondary)
                            }
                        }
                    }
                    // Replacing is offered only when at least one custom scenario exists. The list
                    // of targets appears only while the switch is on.
                    if (customScenarios.value.isNotEmpty()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("覆盖已有场景", color = DragonTheme.textPrimary, modifier = Modifier.weight(1f))
                            Switch(checked = isReplacingExisting.value, onCheckedChange = { isReplacingExisting.value = it })
                        }
                        if (isReplacingExisting.value) {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The row content receives both the chosen-target id state and the
                                // title state.
                                radarExploreLazyRowContent(customScenarios, replaceModeId, modeTitle)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = SaveModeAction(viewModel, context, searchQuery, currentExploreTag, modeTitle, isReplacingExisting, replaceModeId, selectedIconKey, showSaveModeDialog)) {
                    Text("保存")
                }
            },
            dismissButton = { TextButton(onClick = DismissSaveModeDialog(showSaveModeDialog)) { Text("取消") } },
            containerColor = DragonTheme.surface
        )
    }
}

/**
 * Tapping anywhere on the card plays the station. The trailing add button has its own click
 * handler and consumes its own taps, so adding does not start playback.
 */
@Composable
internal fun StationExploreCard(station: RadioStation, onPlay: () -> Unit, onAddToScenario: () -> Unit) {
    Surface(onClick = onPlay, shape = RoundedCornerShape(14.dp), color = DragonTheme.glassSurface, border = BorderStroke(1.dp, DragonTheme.glassBorder)) {
        Row(modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.PlayArrow, contentDescription = null, tint = DragonTheme.primary, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The name is kept to one line with an ellipsis. The second line joins region and
                // codec with a middle dot, for example region text and MP3 give "region · MP3".
                Text(station.name, color = DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${station.formattedRegion} · ${station.codec}", color = DragonTheme.textSecondary, fontSize = 11.sp, maxLines = 1)
            }
            IconButton(onClick = onAddToScenario) {
                Icon(Icons.Outlined.Add, contentDescription = "加入场景", tint = DragonTheme.textSecondary)
            }
        }
    }
}

/** Plays the station inside the explore results, then returns to the flow screen. */
internal class ExploreItemPlayAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation,
    private val onBack: () -> Unit
) : () -> Unit {
    /**
     * Starts playback through the ViewModel first, then calls onBack to leave the radar screen.
     */
    override fun invoke() {
        viewModel.playStationFromExplore(station)
        onBack()
    }
}

/** Opens the add-to-scenario sheet for the station. */
internal class ExploreItemAddAction(
    private val station: RadioStation,
    private val stationToAddToScenario: MutableState<RadioStation?>
) : () -> Unit {
    /**
     * Setting the state is all that is needed: a non-null value makes RadarExploreScreen compose
     * AddToScenarioBottomSheet for this station.
     */
    override fun invoke() {
        stationToAddToScenario.value = station
    }
}

/** The slot card of a saved scenario in the save dialog; tapping it picks that scenario to replace. */
@Composable
internal fun ModeSlotCard(
    icon: ImageVector,
    modeName: String,
    modeNumber: String,
    scenarioSubtitle: String,
    isCurrentScenario: Boolean,
    onEditName: () -> Unit,
    panelTitle: String,
    subtitle: String,
    modifier: Modifier = Modifier
) {
    // The whole card is the click target for onEditName. The current scenario gets a 15% primary
    // tint instead of the glass colour.
    Surface(
        onClick = onEditName,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = if (isCurrentScenario) DragonTheme.primary.copy(alpha = 0.15f) else DragonTheme.glassSurface,
        border = BorderStroke(1.dp, DragonTheme.glassBorder)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = DragonTheme.primary, modifier = Modifier.size(14.dp))
                // The leading space separates the label from the icon. For example, panelTitle 场景
                // with modeNumber #2 renders " 场景 #2".
                Text(" $panelTitle $modeNumber", color = DragonTheme.textSecondary, fontSize = 10.sp)
            }
            Text(modeName, color = DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // The scenario text is appended only when it is not blank. Subtitle "A" with
            // scenarioSubtitle "jazz" gives "A · jazz"; with a blank scenarioSubtitle it gives
            // just "A".
            Text(if (scenarioSubtitle.isNotBlank()) "$subtitle · $scenarioSubtitle" else subtitle, color = DragonTheme.textSecondary, fontSize = 10.sp, maxLines = 1)
        }
    }
}

/**
 * The getter returns the outlined Bolt icon on every access.
 */
internal object EnergyIcons {
    val Dynamic: ImageVector get() = Icons.Outlined.Bolt
}

/**
 * These const vals are compile-time strings, inlined wherever they are used.
 */
internal object UiText {
    const val MODE_UNNAMED = "未命名场景"
    const val PANEL_SCENARIO_MODE = "场景"
    const val ACTIVE_SCENARIO = "已关联搜索"
    const val DEFAULT_SCENARIO = "精选电台"
}

/**
 * Sets only the accessibility content description to label. Layout and drawing are unchanged.
 */
internal fun Modifier.radarActivePanel(label: String): Modifier = semantics { contentDescription = label }

/** Slot number shown on the card, from the scenario's sort order. */
internal val CustomScenarioMode.displayNumber: String get() = "#${sortOrder + 1}"

/** The search the scenario was saved from, if any. */
internal val CustomScenarioMode.scenarioText: String get() = query
