/*
 * Renders the library screen with four tabs (favourite stations, listening history, recognised
 * songs and local recordings), each fed by a MainViewModel StateFlow collected as Compose state.
 * The tab index decides which list fills the one adaptive LazyVerticalGrid, which header action
 * appears, which empty-state text is shown and whether the recording player bar is drawn. Renaming
 * goes through one shared MutableState: setting it to a station, as RenameStationAction does,
 * opens the dialog at the end of LibraryScreen, and saving or dismissing sets it back to null. The
 * lower half holds cards and menu slots that take every action as a callback and keep no data of
 * their own beyond a menu's open flag.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed
import com.belnevio.fm.ui.viewmodel.MainViewModel

/**
 * 我的：收藏、收听足迹、识曲记录与本地录音
 */
@Composable
fun LibraryScreen(viewModel: MainViewModel, onBack: () -> Unit, onNavigateToSettings: () -> Unit) {
    val context = LocalContext.current
    val favorites by viewModel.favoriteStations.collectAsState()
    val history by viewModel.historyStations.collectAsState()
    val songs by viewModel.recognitionHistory.collectAsState()
    val recordings by viewModel.recordedFiles.collectAsState()
    // These three are kept as State objects rather than delegated values, so the objects
    // themselves can be handed down to item content and read there instead of being unwrapped
    // here.
    val favoriteIds = viewModel.favoriteIds.collectAsState()
    val playingRecordedFile = viewModel.playingRecordedFile.collectAsState()
    val isLocalRecordingPlaying = viewModel.isLocalRecordingPlaying.collectAsState()
    // Null means no rename dialog. Any holder of this state that sets a station brings the dialog
    // up on the next recomposition.
    val renamingStation = remember { mutableStateOf<RadioStation?>(null) }
    // Tab indices 0 to 3 are the order of the labels in the TabRow. The empty-state text list and
    // the when blocks below rely on that same order.
    var tab by remember { mutableIntStateOf(0) }
    var showClearSongsConfirm by remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition. Recordings made elsewhere are picked up whenever the screen is opened.
    LaunchedEffect(Unit) { viewModel.refreshRecordings() }

    Column(modifier = Modifier.fillMaxSize().background(DragonTheme.background)) {
        ScreenHeader(title = "我的", onBack = onBack) {
            // The clear-all button appears only on the songs tab and only when there is something
            // to clear. Switching tabs hides it without resetting the confirm flag.
            if (tab == 2 && songs.isNotEmpty()) {
                IconButton(onClick = { showClearSongsConfirm = true }) {
                    Icon(Icons.Outlined.DeleteSweep, contentDescription = "清空识曲记录", tint = DragonTheme.textPrimary)
                }
            }
            IconButton(onClick = onNavigateToSettings) {
                Icon(Icons.Outlined.Settings, contentDescription = "设置", tint = DragonTheme.textPrimary)
            }
        }
        TabRow(selectedTabIndex = tab, containerColor = DragonTheme.background, contentColor = DragonTheme.primary) {
            listOf("收藏", "足迹", "识曲", "录音").forEachIndexed { index, title ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
            }
        }
        // Only on the recordings tab. The bar itself draws nothing while no recorded file is
        // playing.
        if (tab == 3) RecordingPlayerBar(viewModel)
        // The else branch stands for tab 3, so any index other than 0 to 2 is treated as the
        // recordings tab.
        val empty = when (tab) {
            0 -> favorites.isEmpty()
            1 -> history.isEmpty()
            2 -> songs.isEmpty()
            else -> recordings.isEmpty()
        }
        if (empty) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(listOf("还没有收藏的电台", "还没有收听足迹", "还没有识别过歌曲", "还没有录音")[tab], color = DragonTheme.textSecondary)
            }
        } else {
            // Adaptive(160.dp) fits as many columns as the width allows with each at least 160dp.
            // For example, about 380dp of usable width gives two columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                when (tab) {
                    0 -> items(
                        count = favorites.size,
                        key = StationGridKey({ it.id }, favorites),
                        contentType = StationGridContentType(StationGridNullKey, favorites)
                    ) { index -> StationGridItemContent(favorites, viewModel, onBack, context, renamingStation)(this, index) }
                    1 -> items(
                        count = history.size,
                        key = FavoriteStationGridKey({ it.id }, history),
                        contentType = FavoriteStationGridContentType(FavoriteStationGridNullKey, history)
                    ) { index -> FavoriteStationGridItemContent(history, favoriteIds, viewModel, onBack, context)(this, index) }
                    // Compose requires grid keys to be unique within the list. A repeated song id,
                    // or a repeated file path below, makes the grid throw.
                    2 -> items(
                        count = songs.size,
                        key = { songs[it].id },
                        contentType = LibrarySongItemContentType(LibrarySongItemNullKey, songs)
                    ) { index -> LibrarySongItemContent(songs, context, viewModel)(this, index) }
                    else -> items(
                        count = recordings.size,
                        key = { recordings[it].file.path },
                        contentType = LibraryPlayingItemContentType(RecordedFileGridNullKey, recordings)
                    ) { index -> LibraryPlayingItemContent(recordings, playingRecordedFile, isLocalRecordingPlaying, viewModel)(this, index) }
                }
            }
        }
    }

    // Confirming clears the history and closes the dialog in one tap. Dismissing or cancelling
    // only lowers the flag.
    if (showClearSongsConfirm) {
        AlertDialog(
            onDismissRequest = { showClearSongsConfirm = false },
            title = { Text("清空识曲记录", fontWeight = FontWeight.Bold) },
            text = { Text("将删除全部识曲记录，此操作无法撤销。", color = DragonTheme.textSecondary) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.clearRecognitionHistory()
                    showClearSongsConfirm = false
                }) { Text("清空", color = LiveRed) }
            },
            dismissButton = { TextButton(onClick = { showClearSongsConfirm = false }) { Text("取消") } },
            containerColor = DragonTheme.surface
        )
    }

    // Drawn outside the Column, so the dialog shows whichever tab is selected.
    renamingStation.value?.let { station ->
        var name by remember(station.id) { mutableStateOf(station.name) }
        // remember is keyed on station.id. Opening the dialog for a different station starts from
        // that station's current name instead of keeping the old text. Saving passes the typed
        // name as it stands, blank or not.
        AlertDialog(
            onDismissRequest = { renamingStation.value = null },
            title = { Text("重命名电台", fontWeight = FontWeight.Bold) },
            text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, placeholder = { Text("留空恢复原名") }) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.renameFavoriteStation(station.id, name)
                    renamingStation.value = null
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { renamingStation.value = null }) { Text("取消") } },
            containerColor = DragonTheme.surface
        )
    }
}

/**
 * The recording being played back: position with seeking, speed and stop.
 */
@Composable
private fun RecordingPlayerBar(viewModel: MainViewModel) {
    // Returning early makes the bar vanish as soon as no file is playing. The flows below are
    // collected only while one is.
    val file = viewModel.playingRecordedFile.collectAsState().value ?: return
    val position by viewModel.localRecordingPositionMs.collectAsState()
    val duration by viewModel.localRecordingDurationMs.collectAsState()
    val speed by viewModel.localRecordingSpeed.collectAsState()
    Surface(modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(14.dp), color = DragonTheme.glassSurface) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(file.stationName, color = DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                Text(formatMs(position) + " / " + formatMs(duration), color = DragonTheme.textSecondary, fontSize = 12.sp)
                TextButton(onClick = { viewModel.cycleRecordedFileSpeed() }) { Text("${speed}x") }
                IconButton(onClick = { viewModel.stopRecordedFile() }) { Icon(Icons.Outlined.Stop, contentDescription = "停止") }
            }
            // The slider works on a fraction of the duration. For example, position 30000 with
            // duration 120000 shows 0.25, and dragging to 0.5 seeks to 60000. The duration > 0
            // checks keep the value at 0 and ignore drags before a duration is known.
            Slider(
                value = if (duration > 0) position.toFloat() / duration else 0f,
                onValueChange = { if (duration > 0) viewModel.seekRecordedFile((it * duration).toLong()) }
            )
        }
    }
}

/**
 * Minutes are not wrapped into hours. For example, 125000 ms gives "2:05" and 3700000 ms gives
 * "61:40".
 */
private fun formatMs(ms: Long): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

/**
 * A station tile: a tap plays it; the menu holds pin, rename, favourite, remove and block as the
 * caller supplies them.
 */
@Composable
internal fun StationActionCard(
    station: RadioStation,
    isFavorite: Boolean,
    onPlay: () -> Unit,
    onRemoveFromHistory: (() -> Unit)? = null,
    onRename: (() -> Unit)? = null,
    onPin: (() -> Unit)? = null,
    onRemoveFavorite: () -> Unit,
    onAddToPlaylist: (() -> Unit)? = null,
    onBlock: () -> Unit,
) {
    // Each card remembers its own open flag. The same state object is handed to the open handler,
    // the dismiss handler and the menu content.
    val menuExpanded = remember { mutableStateOf(false) }
    // Tapping anywhere on the tile outside the menu button plays the station.
    Surface(onClick = onPlay, shape = RoundedCornerShape(14.dp), color = DragonTheme.glassSurface, border = BorderStroke(1.dp, DragonTheme.glassBorder)) {
        Row(modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(station.name, color = DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${station.formattedRegion} · ${station.formattedFrequency}", color = DragonTheme.textSecondary, fontSize = 11.sp, maxLines = 1)
            }
            Box {
                IconButton(onClick = OpenStationMenu(menuExpanded)) {
                    Icon(Icons.Outlined.MoreVert, contentDescription = "更多操作", tint = DragonTheme.textSecondary)
                }
                DropdownMenu(expanded = menuExpanded.value, onDismissRequest = CloseStationMenu(menuExpanded)) {
                    // In the favourites list the toggle removes the favourite; in the history list
                    // it adds or removes one, and removing drops the history entry.
                    StationMenuContent(
                        onPin = onPin,
                        onRename = onRename,
                        onToggleFavorite = onAddToPlaylist ?: onRemoveFavorite,
                        onRemove = onRemoveFromHistory ?: onRemoveFavorite,
                        onBlock = onBlock,
                        menuExpandedState = menuExpanded,
                        isFavorite = isFavorite,
                    )
                }
            }
        }
    }
}

/**
 * Opens the rename dialog for this station.
 */
internal class RenameStationAction(
    private val station: RadioStation,
    private val renamingStation: MutableState<RadioStation?>
) : () -> Unit {
    /**
     * Because the class implements () -> Unit, an instance can be passed straight as an onClick.
     * Handed LibraryScreen's renamingStation, this assignment opens the rename dialog for the
     * station.
     */
    override fun invoke() {
        renamingStation.value = station
    }
}

/**
 * A stateless card: copy, open and delete all come from the caller, and it shows only the title
 * and the artist.
 */
@Composable
internal fun RecognizedSongCard(song: RecognizedSong, onCopy: () -> Unit, onOpenUrl: () -> Unit, onDelete: () -> Unit) {
    Surface(shape = RoundedCornerShape(14.dp), color = DragonTheme.glassSurface, border = BorderStroke(1.dp, DragonTheme.glassBorder)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(song.title, color = DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = DragonTheme.textSecondary, fontSize = 12.sp, maxLines = 1)
            Row {
                IconButton(onClick = onCopy) { Icon(Icons.Outlined.ContentCopy, contentDescription = "复制歌名", tint = DragonTheme.textSecondary) }
                IconButton(onClick = onOpenUrl) { Icon(Icons.Outlined.OpenInNew, contentDescription = "搜索歌曲", tint = DragonTheme.textSecondary) }
                IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = "删除记录", tint = LiveRed) }
            }
        }
    }
}

/**
 * isCurrentFile only changes the tint and border. isPlaying only swaps the play and pause icon and
 * its description. The one button calls onPlay in both states, so the caller decides whether a tap
 * starts or pauses playback.
 */
@Composable
internal fun RecordingFileCard(file: RecordedFile, isPlaying: Boolean, isCurrentFile: Boolean, onPlay: () -> Unit, onDelete: () -> Unit) {
    val context = LocalContext.current
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = if (isCurrentFile) DragonTheme.primary.copy(alpha = 0.12f) else DragonTheme.glassSurface,
        border = BorderStroke(1.dp, if (isCurrentFile) DragonTheme.primary else DragonTheme.glassBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(file.stationName, color = DragonTheme.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${file.dateTimeFormat} · ${file.fileSizeKb} KB", color = DragonTheme.textSecondary, fontSize = 11.sp)
            Row {
                IconButton(onClick = onPlay) {
                    Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, contentDescription = if (isPlaying) "暂停录音" else "播放录音", tint = DragonTheme.primary)
                }
                // The share action is built with the context taken from LocalContext at this
                // card's position in the composition.
                IconButton(onClick = ShareRecordingAction(context, file)) { Icon(Icons.Outlined.Share, contentDescription = "分享录音", tint = DragonTheme.textSecondary) }
                IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = "删除录音", tint = LiveRed) }
            }
        }
    }
}

/**
 * These menu slots are top-level values, so each is a single lambda object created once and not
 * rebuilt on every composition.
 */
internal val StationMenuPinLabel: @Composable () -> Unit = { Text("置顶到首位", color = DragonTheme.textPrimary, fontSize = 13.sp) }
internal val StationMenuPinIcon: @Composable () -> Unit = { Icon(Icons.Outlined.PushPin, null, Modifier.size(18.dp), tint = DragonTheme.primary) }
internal val StationMenuRenameLabel: @Composable () -> Unit = { Text("重命名", color = DragonTheme.textPrimary, fontSize = 13.sp) }
internal val StationMenuRenameIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Edit, null, Modifier.size(18.dp), tint = DragonTheme.primary) }
internal val StationMenuRemoveLabel: @Composable () -> Unit = { Text("删除足迹", color = DragonTheme.textPrimary, fontSize = 13.sp) }
internal val StationMenuRemoveIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, null, Modifier.size(18.dp), tint = DragonTheme.textSecondary) }
/**
 * Only the block entry uses LiveRed for both label and icon, which sets it apart from the other
 * entries.
 */
internal val StationMenuBlockLabel: @Composable () -> Unit = { Text("屏蔽电台", color = LiveRed, fontSize = 13.sp) }
internal val StationMenuBlockIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Block, null, Modifier.size(18.dp), tint = LiveRed) }
