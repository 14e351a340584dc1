/*
 * Builds the settings screen from MainViewModel flows: a lazy list of section cards built by
 * factory functions, followed by the dialogs those sections open. Each dialog is driven by one
 * Boolean MutableState owned here. The sections receive the flags they open, and each dialog block
 * at the bottom composes while its flag is true and clears the flag when closed. Setting changes
 * go straight to the ViewModel, whose flows then recompose the rows. The file also defines the
 * shared section header, card and row composables the sections are built from.
 */
package com.belnevio.fm.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.ChinaRegionData
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.data.model.UpdateCheckResult
import com.belnevio.fm.ui.components.AboutBrandDialog
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed
import com.belnevio.fm.ui.viewmodel.MainViewModel

/**
 * 设置页：主题与字号、播放引擎、地区、屏蔽过滤、缓存与足迹、版本更新、退出
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    // Captured during composition because the toasts, the browser launch and several actions run
    // from clicks or effects, where LocalContext cannot be read.
    val context = LocalContext.current
    // The flows are kept as State objects and passed into the section factories and dialogs, which
    // read .value where they need it.
    val currentTheme = viewModel.currentTheme.collectAsState()
    val fontScale = viewModel.fontScale.collectAsState()
    val streamSourceMode = viewModel.streamSourceMode.collectAsState()
    val isFastBuffer = viewModel.isFastBuffer.collectAsState()
    val isAutoPlayOnLaunch = viewModel.isAutoPlayOnLaunch.collectAsState()
    val isPlaybackMemoryEnabled = viewModel.isPlaybackMemoryEnabled.collectAsState()
    val isDomesticOnly = viewModel.isDomesticOnly.collectAsState()
    val blockedStations = viewModel.blockedStations.collectAsState()
    val blockedTags = viewModel.blockedTags.collectAsState()
    val historyStations = viewModel.historyStations.collectAsState()
    val updateCheckResult = viewModel.updateCheckResult.collectAsState()
    val cacheBytes = viewModel.imageCacheSizeBytes.collectAsState()
    val detectedLocation = viewModel.detectedLocation.collectAsState()
    val userProvince = viewModel.userSelectedProvince.collectAsState()
    val userCity = viewModel.userSelectedCity.collectAsState()
    val isCustomRegion = viewModel.isCustomRegionEnabled.collectAsState()

    // One flag per dialog, all hidden at first. They survive recomposition but reset when the
    // screen leaves composition.
    val showAddCustomDialog = remember { mutableStateOf(false) }
    val showStreamSourceDialog = remember { mutableStateOf(false) }
    val showRegionPicker = remember { mutableStateOf(false) }
    val showBlockedStationsDialog = remember { mutableStateOf(false) }
    val showBlockedTagsDialog = remember { mutableStateOf(false) }
    val showClearHistoryConfirm = remember { mutableStateOf(false) }
    val showQuitConfirm = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }

    // Measures the image cache again each time the screen opens, so the cache row shows a current
    // size.
    LaunchedEffect(Unit) { viewModel.refreshCacheSize() }
    // A manual check that finds nothing new, or fails, is reported here; a newer version opens the
    // update dialog instead.
    LaunchedEffect(updateCheckResult.value) {
        // Keyed on the result value, so each new result runs this once. A result equal to the
        // previous one does not relaunch it.
        when (val result = updateCheckResult.value) {
            is UpdateCheckResult.UpToDate -> if (result.isManual) Toast.makeText(context, "已是最新版本 v${result.currentVersion}", Toast.LENGTH_SHORT).show()
            is UpdateCheckResult.Error -> if (result.isManual) Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            else -> {}
        }
    }

    val bytes = cacheBytes.value
    // Sizes of 1 MiB and up show in MB with one decimal; smaller sizes show whole KB by integer
    // division. For example, 1,572,864 bytes gives 1.5 MB, 5,000 bytes gives 4 KB and 1,048,575
    // bytes gives 1023 KB.
    val cacheDisplay = if (bytes >= 1024 * 1024) "%.1f MB".format(bytes / 1048576f) else "${bytes / 1024} KB"
    // The manual region is shown only when custom region is enabled and a province is set. The
    // city follows a dot only if it is not blank: 浙江 with 杭州 gives 已选择：浙江 · 杭州, and with no city
    // gives 已选择：浙江. Otherwise the detected location is shown.
    val regionDisplayText = if (isCustomRegion.value && !userProvince.value.isNullOrBlank()) {
        "已选择：${userProvince.value}" + (userCity.value?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
    } else {
        "自动定位：${detectedLocation.value}"
    }
    // Opens the project repository page with ACTION_VIEW. If no activity can handle the intent,
    // startActivity throws and a short toast is shown instead.
    val openGiteeRepo = {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/owner/radio-project")))
        } catch (_: Exception) {
            Toast.makeText(context, "无法打开浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(DragonTheme.background)) {
        ScreenHeader(title = "设置", onBack = onBack)
        // Each section is its own lazy item with an 18dp spacer before it. The first card and the
        // quit section have no spacer.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
            // SettingsScreenBody returns a composable lambda that is invoked at once inside the
            // card. It receives the add-custom-station flag it opens.
            item { SettingsCard { SettingsScreenBody(currentTheme, viewModel, fontScale, showAddCustomDialog, context)() } }
            item {
                Spacer(Modifier.height(18.dp))
                // Each factory's result is invoked immediately inside the item, and each section
                // gets the MutableState of the dialog it opens.
                with(PlaybackSectionItem(streamSourceMode, showStreamSourceDialog, isFastBuffer, viewModel, isAutoPlayOnLaunch, isPlaybackMemoryEnabled)) { invoke() }
            }
            item {
                Spacer(Modifier.height(18.dp))
                with(RegionSettingsItem(regionDisplayText, showRegionPicker, isDomesticOnly, viewModel)) { invoke() }
            }
            item {
                Spacer(Modifier.height(18.dp))
                with(FilterSectionItem(blockedStations, showBlockedStationsDialog, blockedTags, showBlockedTagsDialog)) { invoke() }
            }
            item {
                Spacer(Modifier.height(18.dp))
                // Here the factory result is called with the LazyItemScope receiver passed
                // explicitly.
                CacheSectionItem(cacheDisplay, viewModel, context, historyStations, showClearHistoryConfirm)(this)
            }
            item {
                Spacer(Modifier.height(18.dp))
                UpdateSectionItem(viewModel, openGiteeRepo, updateCheckResult, showAboutDialog)(this)
            }
            // This section only receives the confirm flag; the exit itself happens in the quit
            // dialog below.
            item { QuitSectionItem(showQuitConfirm)(this) }
        }
    }

    if (showAddCustomDialog.value) {
        // The inputs are remembered inside the if block, so they start empty each time the dialog
        // opens.
        val nameInput = remember { mutableStateOf("") }
        val urlInput = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = HideAddCustomDialogAction(showAddCustomDialog),
            title = { Text("添加自定义电台", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    OutlinedTextField(value = nameInput.value, onValueChange = NameInputChangeAction(nameInput), label = { Text("电台名称") }, singleLine = true)
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(value = urlInput.value, onValueChange = UrlInputChangeAction(urlInput), label = { Text("流地址 (M3U8 / MP3 / AAC)") }, singleLine = true)
                }
            },
            confirmButton = { TextButton(onClick = AddCustomStationAction(viewModel, onBack, nameInput, urlInput, showAddCustomDialog)) { Text("添加并播放") } },
            dismissButton = { TextButton(onClick = HideAddCustomDialogAction(showAddCustomDialog), content = CancelButtonLabel) },
            containerColor = DragonTheme.surface
        )
    }

    if (showStreamSourceDialog.value) {
        // Dismissing, choosing a mode and confirming all end at close. Choosing also stores the
        // mode first, through onSelect.
        val close = { showStreamSourceDialog.value = false }
        val onSelect: (StreamSourceMode) -> Unit = {
            viewModel.setStreamSourceMode(it)
            close()
        }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("直播源与线路偏好", fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One card per StreamSourceMode entry, in declaration order. The card equal to
                    // the current mode is tinted and outlined in primary.
                    StreamSourceMode.entries.forEach { mode ->
                        val selected = mode == streamSourceMode.value
                        Surface(
                            onClick = SelectStreamSourceModeAction(onSelect, mode),
                            shape = RoundedCornerShape(12.dp),
                            color = if (selected) DragonTheme.primary.copy(alpha = 0.15f) else DragonTheme.glassSurface,
                            border = BorderStroke(1.dp, if (selected) DragonTheme.primary else DragonTheme.glassBorder)
                        ) {
                            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                                Text(mode.title, color = if (selected) DragonTheme.primary else DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold)
                                Text(mode.desc, color = DragonTheme.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = close, content = CloseButtonLabel) },
            containerColor = DragonTheme.surface
        )
    }

    if (showRegionPicker.value) {
        val close = { showRegionPicker.value = false }
        // Starts on the user's province, or else the first region's province. first() throws on an
        // empty list, so the region data must not be empty. The selection resets each time the
        // picker opens.
        val selectedProvince = remember { mutableStateOf(userProvince.value ?: ChinaRegionData.getAllRegions().first().province) }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("选择偏好地区", fontWeight = FontWeight.Bold) },
            text = {
                Row(modifier = Modifier.heightIn(max = 360.dp)) {
                    LazyColumn(modifier = Modifier.weight(1f)) { CityPickerRegionList(selectedProvince) }
                    Spacer(Modifier.width(8.dp))
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        // The right column lists the cities of the province chosen on the left.
                        // Tapping a city saves province and city together, then closes the picker.
                        items(ChinaRegionData.getCities(selectedProvince.value)) { city ->
                            Text(
                                city,
                                modifier = Modifier.fillMaxWidth().clickable(onClick = CityPickerSelectCity(city, selectedProvince) { province, picked ->
                                    viewModel.setUserRegion(province, picked)
                                    close()
                                }).padding(horizontal = 8.dp, vertical = 7.dp),
                                color = DragonTheme.textPrimary,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.resetToAutoLocation()
                    close()
                }, content = AutoLocateButtonLabel)
            },
            dismissButton = { TextButton(onClick = close, content = CloseButtonLabel) },
            containerColor = DragonTheme.surface
        )
    }

    if (showBlockedStationsDialog.value) {
        // Remembered inside the block, so the name field is empty on each opening.
        val inputName = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showBlockedStationsDialog.value = false },
            title = { Text("已屏蔽电台黑名单", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = inputName.value, onValueChange = BlockedStationsNameSetter(inputName), modifier = Modifier.weight(1f),
                            placeholder = { Text("按电台名称屏蔽") }, singleLine = true
                        )
                        // BlockedStationsAddAction receives blockStationByName as a callback along
                        // with the input state.
                        TextButton(onClick = BlockedStationsAddAction({ viewModel.blockStationByName(it) }, inputName)) { Text("屏蔽") }
                    }
                    Spacer(Modifier.height(8.dp))
                    // An empty blacklist shows a hint. Otherwise a LazyColumn capped at 280dp
                    // lists the entries, each able to call unblockStation.
                    if (blockedStations.value.isEmpty()) {
                        Text("暂无屏蔽的电台", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    } else {
                        LazyColumn(
                            modifier = Modifier.heightIn(max = 280.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            content = BlockedStationsListContent(blockedStations.value) { viewModel.unblockStation(it) }
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showBlockedStationsDialog.value = false }, content = DoneButtonLabel) },
            dismissButton = {
                if (blockedStations.value.isNotEmpty()) {
                    // The clear-all button appears only while something is blocked.
                    TextButton(onClick = { viewModel.clearAllBlockedStations() }) { Text("全部清空", color = LiveRed) }
                }
            },
            containerColor = DragonTheme.surface
        )
    }

    if (showBlockedTagsDialog.value) {
        val inputTag = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showBlockedTagsDialog.value = false },
            title = { Text("屏蔽分类与关键词标签", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = inputTag.value, onValueChange = BlockedTagsNameSetter(inputTag), modifier = Modifier.weight(1f),
                            placeholder = { Text("输入标签，如 news") }, singleLine = true
                        )
                        // This works the same way as the station blacklist, but the callback goes
                        // to blockTag.
                        TextButton(onClick = BlockedTagsAddAction({ viewModel.blockTag(it) }, inputTag)) { Text("屏蔽") }
                    }
                    Spacer(Modifier.height(8.dp))
                    if (blockedTags.value.isEmpty()) {
                        Text("暂无屏蔽的标签", color = DragonTheme.textSecondary, fontSize = 12.sp)
                    } else {
                        // Blocked tags wrap across lines in a FlowRow, and each BlockedTagRow gets
                        // a callback to unblockTag.
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            blockedTags.value.forEach { tag -> BlockedTagRow(tag) { viewModel.unblockTag(it) } }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showBlockedTagsDialog.value = false }, content = DoneButtonLabel) },
            containerColor = DragonTheme.surface
        )
    }

    if (showClearHistoryConfirm.value) {
        // The confirm button gets the context and the flag along with the ViewModel. Dismissing
        // and cancelling both go through actions that take only the flag.
        AlertDialog(
            onDismissRequest = CloseClearHistoryDialog(showClearHistoryConfirm),
            title = ClearHistoryDialogTitle,
            text = { Text("将删除全部收听足迹，此操作无法撤销。", color = DragonTheme.textSecondary) },
            confirmButton = { TextButton(onClick = ClearHistoryAction(viewModel, context, showClearHistoryConfirm)) { Text("清空", color = LiveRed) } },
            dismissButton = { TextButton(onClick = DismissClearHistoryConfirm(showClearHistoryConfirm), content = CancelButtonLabel) },
            containerColor = DragonTheme.surface
        )
    }

    // The about dialog closes by clearing its flag.
    if (showAboutDialog.value) AboutBrandDialog(onDismiss = { showAboutDialog.value = false })

    if (showQuitConfirm.value) {
        // The confirm button is filled in LiveRed with a fixed white label. Title, message and
        // label are shared values defined in their own files.
        AlertDialog(
            onDismissRequest = CloseQuitDialog(showQuitConfirm),
            title = QuitDialogTitle,
            text = QuitDialogMessage,
            confirmButton = {
                Button(
                    onClick = QuitAction(viewModel, context, showQuitConfirm),
                    colors = ButtonDefaults.buttonColors(containerColor = LiveRed),
                    content = QuitAppButtonLabel
                )
            },
            dismissButton = { TextButton(onClick = CloseQuitDialog(showQuitConfirm), content = CancelButtonLabel) },
            containerColor = DragonTheme.surface
        )
    }
}

/**
 * The icon is tinted primary and the title uses the secondary colour, indented 4dp.
 */
@Composable
internal fun SettingsSectionHeader(title: String, icon: ImageVector) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 4.dp)) {
        Icon(icon, contentDescription = null, tint = DragonTheme.primary, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(title, color = DragonTheme.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // A full-width rounded glass surface. The caller's ColumnScope lambda becomes the column
    // inside it.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = DragonTheme.glassSurface,
        border = BorderStroke(1.dp, DragonTheme.glassBorder)
    ) {
        Column(content = content)
    }
}

/**
 * A shared two-line text block. Callers pass weight(1f) so the trailing control keeps its own size
 * at the row's end.
 */
@Composable
private fun SettingsRowText(title: String, subtitle: String, modifier: Modifier) {
    Column(modifier = modifier) {
        Text(title, color = DragonTheme.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = DragonTheme.textSecondary, fontSize = 12.sp)
    }
}

@Composable
internal fun SettingsActionRow(title: String, subtitle: String, actionText: String, actionColor: Color = DragonTheme.primary, onClick: () -> Unit) {
    // The trailing text button's colour defaults to primary; callers can pass another colour for
    // destructive actions.
    Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        SettingsRowText(title, subtitle, Modifier.weight(1f))
        TextButton(onClick = onClick) { Text(actionText, color = actionColor, fontSize = 13.sp) }
    }
}

@Composable
internal fun SettingsSwitchRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The switch state comes entirely from the caller; each toggle is reported through
    // onCheckedChange.
    Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        SettingsRowText(title, subtitle, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
internal fun SettingsInfoRow(title: String, subtitle: String, valueText: String) {
    // A read-only row: the value text is shown in primary on the right and is not clickable.
    Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        SettingsRowText(title, subtitle, Modifier.weight(1f))
        Text(valueText, color = DragonTheme.primary, fontSize = 12.sp)
    }
}
