/*
 * Hosts the app's Compose UI in one activity and routes between its four screens, drawing the
 * Studio sheet, car mode, the update dialog and the music-recognition dialog over them.
 * MainActivity only wraps the content in the theme chosen in MainViewModel. DragonAppContent keeps
 * which screen and which overlays are showing as local Compose state, while all other data comes
 * from the ViewModel's flows and goes back through its methods. The back key walks this local
 * state from the topmost layer down and ends in a double-press exit. While sleep mode is active,
 * the sleep overlay replaces the screens and every other layer.
 */
package com.belnevio.fm

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.UpdateCheckResult
import com.belnevio.fm.ui.components.AppUpdateDialog
import com.belnevio.fm.ui.components.MusicRecognitionDialog
import com.belnevio.fm.ui.screens.CarModeDialog
import com.belnevio.fm.ui.screens.DragonFlowScreen
import com.belnevio.fm.ui.screens.LibraryScreen
import com.belnevio.fm.ui.screens.RadarExploreScreen
import com.belnevio.fm.ui.screens.SettingsScreen
import com.belnevio.fm.ui.screens.SleepModeOverlay
import com.belnevio.fm.ui.screens.StudioDrawerSheet
import com.belnevio.fm.ui.theme.DragonFMTheme
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.viewmodel.MainViewModel

/** The four screens of the app; sheets, dialogs and the sleep overlay sit above them. */
enum class ScreenRoute { FLOW, RADAR, LIBRARY, SETTINGS }

/**
 * Single activity whose whole UI is DragonAppContent, with one MainViewModel shared by every
 * screen and dialog.
 */
class MainActivity : ComponentActivity() {
    /**
     * Created by viewModels() on first access and kept across configuration changes, so the
     * screens keep their data when the activity is recreated.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Collecting the theme here, above the Surface, makes a theme picked in the Studio
            // sheet recolour the whole tree at once.
            val theme by viewModel.currentTheme.collectAsState()
            DragonFMTheme(preset = theme) {
                Surface(modifier = Modifier.fillMaxSize(), color = DragonTheme.background) {
                    DragonAppContent(viewModel)
                }
            }
        }
    }
}

/**
 * The current screen and the open flags for the Studio sheet and car mode live in remember state,
 * so they survive recomposition but reset when the activity is recreated; screen callbacks change
 * them directly instead of going through the ViewModel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DragonAppContent(viewModel: MainViewModel) {
    val context = LocalContext.current
    // Time of the last back press on the flow screen that did not exit; it starts at 0, so the
    // first press shows the toast.
    var lastBackPressTime by remember { mutableLongStateOf(0L) }
    var currentScreen by remember { mutableStateOf(ScreenRoute.FLOW) }
    var showStudioSheet by remember { mutableStateOf(false) }
    var showCarMode by remember { mutableStateOf(false) }
    
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // 收集 ViewModel 中的状态
    val playerState by viewModel.playerState.collectAsState()
    val isRecording by viewModel.isRecording.collectAsState()
    val recordingDurationSec by viewModel.recordingDurationSec.collectAsState()
    val sleepTimerSeconds by viewModel.sleepTimerSeconds.collectAsState()
    val selectedSleepMinutes by viewModel.selectedSleepMinutes.collectAsState()
    val isSleepModeActive by viewModel.isSleepModeActive.collectAsState()
    val selectedScenario by viewModel.selectedScenario.collectAsState()
    val customScenarios by viewModel.customScenarios.collectAsState()
    val deletedDefaultScenarios by viewModel.deletedDefaultScenarios.collectAsState()
    val favoriteStations by viewModel.favoriteStations.collectAsState()
    val currentTheme by viewModel.currentTheme.collectAsState()
    val scenarioOrder by viewModel.scenarioOrder.collectAsState()
    val fontScale by viewModel.fontScale.collectAsState()
    val showUpdateDialog by viewModel.showUpdateDialog.collectAsState()
    val updateCheckResult by viewModel.updateCheckResult.collectAsState()
    val downloadState by viewModel.downloadState.collectAsState()

    // Back closes one layer per press, in this order: sleep mode, car mode, Studio sheet, then the
    // screen stack; only on the flow screen does a press count towards exiting.
    BackHandler(enabled = true) {
        if (isSleepModeActive) {
            viewModel.toggleSleepMode()
        } else if (showCarMode) {
            showCarMode = false
        } else if (showStudioSheet) {
            showStudioSheet = false
        } else if (currentScreen != ScreenRoute.FLOW) {
            when (currentScreen) {
                ScreenRoute.RADAR -> {
                    // The back key clears the radar search before leaving, including one started
                    // from a tag on the flow screen.
                    viewModel.clearRadarQuery()
                    currentScreen = ScreenRoute.FLOW
                }
                // Settings is reached from the library, so back returns there rather than to the
                // flow screen.
                ScreenRoute.SETTINGS -> {
                    currentScreen = ScreenRoute.LIBRARY
                }
                else -> {
                    currentScreen = ScreenRoute.FLOW
                }
            }
        } else {
            val currentTime = System.currentTimeMillis()
            // Two presses within 2000 ms exit: a press at 10000 ms then one at 11500 ms gives 1500
            // < 2000 and finishes the activity, while a press at 12500 ms instead restarts the
            // window from that time. If the context is not an Activity, the second press does
            // nothing.
            if (currentTime - lastBackPressTime < 2000) {
                (context as? Activity)?.finish()
            } else {
                lastBackPressTime = currentTime
                Toast.makeText(
                    context,
                    "再按一次返回桌面",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // The overlay takes the place of everything else, so the Studio sheet and car mode are not
    // drawn while sleep mode runs, though their flags keep their values for when it ends.
    if (isSleepModeActive) {
        SleepModeOverlay(
            playerState = playerState,
            sleepTimerSeconds = sleepTimerSeconds,
            selectedSleepMinutes = selectedSleepMinutes,
            onPlayPause = { viewModel.togglePlayPause() },
            onSetSleepTimer = { viewModel.setSleepTimer(it) },
            onExit = { viewModel.toggleSleepMode() }
        )
    } else {
        // Screens come in with a 240 ms fade plus a scale-up from 96 %, and the old screen leaves
        // with a shorter 180 ms fade.
        AnimatedContent(
            targetState = currentScreen,
            label = "ScreenTransition",
            transitionSpec = {
                fadeIn(tween(240)) + scaleIn(tween(240), initialScale = 0.96f) togetherWith
                    fadeOut(tween(180))
            }
        ) { targetScreen ->
            when (targetScreen) {
                ScreenRoute.FLOW -> {
                    // A tag first goes to openTagExplore and only then switches to the radar
                    // screen, so the radar screen is composed after the ViewModel has received the
                    // tag.
                    DragonFlowScreen(
                        viewModel = viewModel,
                        onOpenRadar = { currentScreen = ScreenRoute.RADAR },
                        onOpenLibrary = { currentScreen = ScreenRoute.LIBRARY },
                        onOpenStudio = { showStudioSheet = true },
                        onOpenCarMode = { showCarMode = true },
                        onToggleSleepMode = { viewModel.toggleSleepMode() },
                        onOpenTag = { tag ->
                            viewModel.openTagExplore(tag)
                            currentScreen = ScreenRoute.RADAR
                        }
                    )
                }
                ScreenRoute.RADAR -> {
                    RadarExploreScreen(
                        viewModel = viewModel,
                        onBack = { currentScreen = ScreenRoute.FLOW }
                    )
                }
                ScreenRoute.LIBRARY -> {
                    LibraryScreen(
                        viewModel = viewModel,
                        onBack = { currentScreen = ScreenRoute.FLOW },
                        onNavigateToSettings = { currentScreen = ScreenRoute.SETTINGS }
                    )
                }
                ScreenRoute.SETTINGS -> {
                    SettingsScreen(
                        viewModel = viewModel,
                        onBack = { currentScreen = ScreenRoute.LIBRARY }
                    )
                }
            }
        }

        // 侧边抽屉 (Studio)
        if (showStudioSheet) {
            // The sheet gets a snapshot of ViewModel state plus callbacks; choosing a scenario
            // also closes it, while the other actions leave it open, and new custom scenarios
            // start with an empty list.
            StudioDrawerSheet(
                station = playerState.currentStation,
                isRecording = isRecording,
                recordingDurationSec = recordingDurationSec,
                sleepTimerMinutes = selectedSleepMinutes,
                selectedScenario = selectedScenario,
                customScenarios = customScenarios,
                deletedDefaultScenarios = deletedDefaultScenarios,
                scenarioOrder = scenarioOrder,
                favoriteCount = favoriteStations.size,
                currentTheme = currentTheme,
                fontScale = fontScale,
                onDismiss = { showStudioSheet = false },
                onSelectScenario = { 
                    viewModel.selectScenario(it)
                    showStudioSheet = false
                },
                onDeleteCustomScenario = { viewModel.deleteCustomScenario(it) },
                onDeleteDefaultScenario = { viewModel.deleteDefaultScenario(it) },
                onRestoreDefaultScenarios = { viewModel.restoreDefaultScenarios() },
                onUpdateCustomScenario = { id, title, icon -> viewModel.updateCustomScenario(id, title, icon) },
                onReorderCustomScenarios = { reordered -> viewModel.reorderCustomScenarios(reordered) },
                onReorderAllScenarios = { newOrder -> viewModel.reorderAllScenarios(newOrder) },
                onCreateCustomScenario = { title, icon -> viewModel.createCustomScenario(title, icon, emptyList()) },
                onTriggerSpeedSort = { viewModel.sortPlaylistByLatency() },
                onSelectTheme = { viewModel.setTheme(it) },
                onToggleRecording = { viewModel.toggleRecording() },
                // No selection (null) cancels the timer.
                onSetSleepTimer = { viewModel.setSleepTimer(it ?: 0) }
            )
        }

        if (showCarMode) {
            CarModeDialog(
                playerState = playerState,
                fontScale = fontScale,
                onPrevious = { viewModel.previousStation() },
                onPlayPause = { viewModel.togglePlayPause() },
                onNext = { viewModel.nextStation() },
                onDismiss = { showCarMode = false }
            )
        }

        // The explicit cast repeats the check because a local read through `by` delegation cannot
        // be smart-cast; the dialog shows only while the flag is set and the result is HasUpdate.
        if (showUpdateDialog && updateCheckResult is UpdateCheckResult.HasUpdate) {
            val info = (updateCheckResult as UpdateCheckResult.HasUpdate).info
            AppUpdateDialog(
                updateInfo = info,
                downloadState = downloadState,
                onStartDownload = { viewModel.startDownloadUpdate(info) },
                onInstallApk = { file -> viewModel.installApk(file) },
                onDismiss = { viewModel.dismissUpdateDialog() }
            )
        }
        
        // These flows are collected inside the non-sleep branch, so they are observed only while
        // sleep mode is off.
        val showRecognitionDialog by viewModel.showRecognitionDialog.collectAsState()
        val recognitionState by viewModel.recognitionState.collectAsState()
        val currentRecognitionMode by viewModel.currentRecognitionMode.collectAsState()
        // The microphone sample starts once the permission is answered: refused, it ends in its
        // permission message.
        val microphonePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            viewModel.startMusicRecognition(RecognitionMode.MICROPHONE)
        }
        // The mode choice and re-recognise both start a sample through this check.
        val startRecognition = { mode: RecognitionMode ->
            if (mode == RecognitionMode.MICROPHONE && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                microphonePermission.launch(Manifest.permission.RECORD_AUDIO)
            } else {
                viewModel.startMusicRecognition(mode)
            }
        }
        // isPlaying is true only in PLAYING status, and the station name is null when no station
        // is loaded; re-recognise repeats the current mode through the same permission check.
        if (showRecognitionDialog) {
            MusicRecognitionDialog(
                recognitionState = recognitionState,
                currentRecognitionMode = currentRecognitionMode,
                isPlaying = playerState.status == PlaybackStatus.PLAYING,
                currentStationName = playerState.currentStation?.name,
                onModeSelected = startRecognition,
                onToggleRecognitionMode = { startRecognition(currentRecognitionMode) },
                onApplyAsNowPlaying = { viewModel.applyRecognizedSongToNowPlaying(it) },
                onDismiss = { viewModel.closeMusicRecognition() }
            )
        }
    }
}
