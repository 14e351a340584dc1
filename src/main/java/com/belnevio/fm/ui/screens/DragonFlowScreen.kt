/*
 * Builds the main radio screen: it collects the view model's flows, turns the current station into
 * an animated ambient color and passes state plus view model callbacks to either a
 * landscape/tablet layout or a portrait layout. Recognise requests pass through a microphone
 * permission gate before reaching the view model. Two remembered local values, the quit-dialog
 * flag and the station picked for the add-to-scenario sheet, drive overlays drawn after the
 * layout. A three-bar equalizer animation and a set of small private helpers that read or write
 * Compose state values come with it.
 */
package com.belnevio.fm.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.ui.components.AddToScenarioBottomSheet
import com.belnevio.fm.ui.components.FloatingRecognitionResultBanner
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.StationColorExtractor
import com.belnevio.fm.ui.viewmodel.MainViewModel

// ── EQ Wave Animation ──────────────────────────────────────────────────────────

// Three bars that pulse while playing and stay short and dimmed when paused.
@Composable
fun AudioEqualizerWave(
    isPlaying: Boolean,
    color: Color = DragonCyan,
    modifier: Modifier = Modifier
) {
    // Paused branch: fixed, dimmed bars with no transition, so nothing animates while playback is
    // stopped. Three 2.5dp bars with two 2.5dp gaps span 12.5dp, which fits the 13dp canvas width.
    if (!isPlaying) {
        Canvas(modifier = modifier.size(13.dp, 18.dp)) {
            val barW = 2.5.dp.toPx()
            val gap  = 2.5.dp.toPx()
            val r    = CornerRadius(1.dp.toPx())
            val staticHeights = listOf(6.dp.toPx(), 8.dp.toPx(), 5.dp.toPx())
            for (i in 0 until 3) {
                val barH = staticHeights[i]
                // Bars grow up from the bottom edge: on the 18dp canvas a 6dp bar gets its top at
                // 12dp.
                val top  = size.height - barH
                drawRoundRect(
                    color   = color.copy(alpha = 0.35f),
                    topLeft = Offset(i * (barW + gap), top),
                    size    = Size(barW, barH),
                    cornerRadius = r
                )
            }
        }
    } else {
        // The transition exists only while this branch is composed, so switching to paused removes
        // it and its animations stop.
        val inf = rememberInfiniteTransition(label = "equalizer")
        // Each bar has its own duration (380, 480 and 340 ms) and reverses at its ends, so the
        // bars drift out of step and don't rise together.
        val leftBarHeight by inf.animateFloat(4f, 16f,  infiniteRepeatable(tween(380, easing = LinearEasing), RepeatMode.Reverse), label = "bar1")
        // The middle bar starts tall and shrinks (16 to 6), moving against the other two.
        val middleBarHeight by inf.animateFloat(16f, 6f,  infiniteRepeatable(tween(480, easing = LinearEasing), RepeatMode.Reverse), label = "bar2")
        // The right bar's 18dp peak equals the canvas height, so at its top it touches the upper
        // edge.
        val rightBarHeight by inf.animateFloat(8f, 18f,  infiniteRepeatable(tween(340, easing = LinearEasing), RepeatMode.Reverse), label = "bar3")
        Canvas(modifier = modifier.size(13.dp, 18.dp)) {
            val barW = 2.5.dp.toPx()
            val gap  = 2.5.dp.toPx()
            val r    = CornerRadius(1.dp.toPx())
            // Animated heights are in dp
            for ((i, barH) in listOf(leftBarHeight.dp.toPx(), middleBarHeight.dp.toPx(), rightBarHeight.dp.toPx()).withIndex()) {
                // Same bottom alignment as the paused branch: an animated 16dp bar starts 2dp
                // below the top of the 18dp canvas.
                val top = size.height - barH
                drawRoundRect(
                    color   = color,
                    topLeft = Offset(i * (barW + gap), top),
                    size    = Size(barW, barH),
                    cornerRadius = r
                )
            }
        }
    }
}

// Main flow screen: collects the view model state, picks the tablet or phone layout, and shows
// the floating recognition banner, the quit dialog and the add-to-scenario sheet.
@Composable
fun DragonFlowScreen(
    viewModel: MainViewModel,
    onOpenRadar: () -> Unit,
    onOpenLibrary: () -> Unit,
    onOpenStudio: () -> Unit,
    onOpenCarMode: () -> Unit,
    onToggleSleepMode: () -> Unit,
    onOpenTag: (String) -> Unit = {}
) {
    // Each collectAsState subscribes this composable to its flow, so any emission from any of
    // these flows recomposes the whole screen.
    val playlist by viewModel.playlist.collectAsState()
    val currentIndex by viewModel.currentIndex.collectAsState()
    val playerState by viewModel.playerState.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    val isRecording by viewModel.isRecording.collectAsState()
    val recordingDurationSec by viewModel.recordingDurationSec.collectAsState()
    val sleepTimerSeconds by viewModel.sleepTimerSeconds.collectAsState()
    // Scenarios (Centro de comando)
    val selectedScenario by viewModel.selectedScenario.collectAsState()
    val detectedLocation by viewModel.detectedLocation.collectAsState()
    // Node latencies + speedtest progress
    val latencies by viewModel.latencies.collectAsState()
    val isSpeedTesting by viewModel.isSpeedTesting.collectAsState()

    val fontScale by viewModel.fontScale.collectAsState()
    // isDark also keys the remembered harmonic color below, so a theme switch recomputes it.
    val isDark = DragonTheme.isDark

    // Detect landscape orientation or Tablet (w >= 600dp)
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Any landscape orientation counts as tablet, even on a narrow phone: a 411dp-wide phone
    // rotated to landscape gets the tablet layout, and a portrait screen needs at least 600dp
    // width.
    val isTablet = isLandscape || configuration.screenWidthDp >= 600

    // Per-station ambient color overrides
    val precalculatedColors = remember { androidx.compose.runtime.mutableStateMapOf<String, androidx.compose.ui.graphics.Color>() }
    // getOrNull returns null for an empty playlist or an index out of range, and every later step
    // then falls back to the theme's primary color.
    val currentStation = playlist.getOrNull(currentIndex)
    val currentHarmonicColor = currentStation?.let {
        // The extractor runs again only when the station id or the theme changes, not on every
        // recomposition.
        remember(it.id, isDark) { StationColorExtractor.getHarmonicColor(it, isDark) }
    }
    // Color precedence: an entry for the station's id in the shared map wins, then the extracted
    // harmonic color, then DragonTheme.primary. The same map goes to both layouts as
    // stationAmbientColors.
    val activeAmbientTarget = currentStation?.let { precalculatedColors[it.id] } ?: (currentHarmonicColor ?: DragonTheme.primary)
    // Each new target starts a 650 ms eased transition from the color currently shown, so
    // switching stations blends the ambient tint instead of jumping.
    val animatedColor by animateColorAsState(
        targetValue = activeAmbientTarget,
        animationSpec = tween(650, easing = FastOutSlowInEasing),
        label = "ambientColor"
    )

    // This value feeds the floating banner drawn above the layout; its dismiss and open actions go
    // back to the view model.
    val floatingSong by viewModel.getFloatingRecognizedSong().collectAsState()
    val recognitionState by viewModel.recognitionState.collectAsState()
    // Set to true by either layout's quit action and back to false by every dialog button or
    // dismissal.
    var showQuitDialog by remember { mutableStateOf(false) }

    // With nothing playing, the recognise action takes the microphone, so RECORD_AUDIO is asked for
    // first and the attempt starts once the request is answered (refused, it ends in its
    // permission message). A running attempt is stopped without asking.
    val context = LocalContext.current
    // The launcher ignores the granted/refused boolean and calls the view model either way.
    val microphonePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.startSilentRecognition()
    }
    // Example: status PLAYING with a current station means takesMicrophone is false, so
    // recognition starts at once with no permission check. Paused, idle and without RECORD_AUDIO
    // granted, the permission request launches first.
    val openRecognition = {
        val takesMicrophone = playerState.status != PlaybackStatus.PLAYING || playerState.currentStation == null
        val running = recognitionState is RecognitionState.Sampling ||
            recognitionState == RecognitionState.Fingerprinting || recognitionState == RecognitionState.QueryingCloud
        if (takesMicrophone && !running && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; startSilentRecognition runs only from the launcher's
            // callback once the user answers.
            microphonePermission.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            viewModel.startSilentRecognition()
        }
    }

    // Station whose add-to-scenario sheet is open, or null when the sheet is hidden
    var stationToAddToScenario by remember { mutableStateOf<RadioStation?>(null) }

    // Layout and banner share one Box so the banner, aligned to the top centre with a high zIndex,
    // draws over whichever layout is active.
    Box(modifier = Modifier.fillMaxSize()) {
        if (isTablet) {
            // In both layouts the content's recognise action starts silent recognition, and this
            // screen's own onOpenRadar callback is the layout's search action.
            LandscapeTabletFlowContent(
                playlist = playlist,
                currentIndex = currentIndex,
                playerState = playerState,
                favoriteIds = favoriteIds,
                isRecording = isRecording,
                recordingDurationSec = recordingDurationSec,
                sleepTimerSec = sleepTimerSeconds,
                selectedScenario = selectedScenario,
                latencies = latencies,
                animatedAmbientColor = animatedColor,
                stationAmbientColors = precalculatedColors,
                isDark = isDark,
                recognitionState = recognitionState,
                onSelectStation = { viewModel.playStationAtIndex(it) },
                onTogglePlayPause = { viewModel.togglePlayPause() },
                onPrevious = { viewModel.previousStation() },
                onNext = { viewModel.nextStation() },
                onToggleFavorite = { viewModel.toggleFavorite(it) },
                onToggleRecording = { viewModel.toggleRecording() },
                onOpenRecognition = openRecognition,
                onToggleSleepMode = onToggleSleepMode,
                onRunSpeedTest = { viewModel.runPlaylistSpeedTest() },
                onSortByLatency = { viewModel.sortPlaylistByLatency() },
                onOpenCarMode = onOpenCarMode,
                onOpenStudio = onOpenStudio,
                onOpenLibrary = onOpenLibrary,
                onOpenRadar = onOpenRadar,
                onOpenTag = onOpenTag,
                onOpenQuitDialog = { showQuitDialog = true },
                onRetryPlayback = { viewModel.retryPlayback() },
                onSwitchLine = { viewModel.switchLine(it) }
            )
        } else {
            // The portrait layout also gets speed-test progress, font scale, playlist reordering
            // and the scenario edit actions, which the tablet branch doesn't pass. Its remove and
            // move lambdas capture the scenario selected at the time of this composition.
            PortraitFlowContent(
                playlist = playlist,
                currentIndex = currentIndex,
                playerState = playerState,
                favoriteIds = favoriteIds,
                isRecording = isRecording,
                recordingDurationSec = recordingDurationSec,
                sleepTimerSec = sleepTimerSeconds,
                selectedScenario = selectedScenario,
                latencies = latencies,
                isSpeedTesting = isSpeedTesting,
                animatedAmbientColor = animatedColor,
                stationAmbientColors = precalculatedColors,
                isDark = isDark,
                recognitionState = recognitionState,
                fontScale = fontScale,
                onReorderPlaylist = { viewModel.reorderPlaylist(it) },
                onSelectStation = { viewModel.playStationAtIndex(it) },
                onTogglePlayPause = { viewModel.togglePlayPause() },
                onPrevious = { viewModel.previousStation() },
                onNext = { viewModel.nextStation() },
                onToggleFavorite = { viewModel.toggleFavorite(it) },
                onToggleRecording = { viewModel.toggleRecording() },
                onOpenRecognition = openRecognition,
                onToggleSleepMode = onToggleSleepMode,
                onRunSpeedTest = { viewModel.runPlaylistSpeedTest() },
                onOpenCarMode = onOpenCarMode,
                onOpenStudio = onOpenStudio,
                onOpenLibrary = onOpenLibrary,
                onOpenRadar = onOpenRadar,
                onOpenTag = onOpenTag,
                onOpenQuitDialog = { showQuitDialog = true },
                onRetryPlayback = { viewModel.retryPlayback() },
                onSwitchLine = { viewModel.switchLine(it) },
                onSortByLatency = { viewModel.sortPlaylistByLatency() },
                onRemoveStation = { viewModel.removeStationFromScenario(selectedScenario, it) },
                onMoveStation = { from, to -> viewModel.moveStationInScenario(selectedScenario, from, to) },
                onAddToScenario = { stationToAddToScenario = it }
            )
        }

        // Unified floating recognized song card
        FloatingRecognitionResultBanner(
            song = floatingSong,
            onDismiss = { viewModel.dismissFloatingRecognizedSong() },
            onOpen = { viewModel.openMusicRecognition() },
            modifier = Modifier
                .statusBarsPadding()
                .zIndex(250f)
                .align(Alignment.TopCenter)
        )
    }

    // Drawn outside the Box, after the layout, so it doesn't depend on which layout branch is
    // active.
    if (showQuitDialog) {
        // Shadows the outer context with the same LocalContext value.
        val context = LocalContext.current
        // Confirming calls quitApplication(null), then finishes the activity only when the context
        // is an Activity; a wrapped context makes the cast null and finish is skipped. The flag is
        // cleared either way.
        AlertDialog(
            onDismissRequest = { showQuitDialog = false },
            title = {
                androidx.compose.material3.Text(
                    text = "¿Cerrar aplicación?",
                    style = androidx.compose.material3.MaterialTheme.typography.titleLarge
                )
            },
            text = {
                androidx.compose.material3.Text(
                    text = "¿Seguro que deseas salir?"
                )
            },
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = {
                    viewModel.quitApplication(null)
                    val activity = context as? android.app.Activity
                    activity?.finish()
                    showQuitDialog = false
                }) {
                    // The confirm label uses the primary color and semibold weight, while the
                    // dismiss label uses the secondary text color.
                    androidx.compose.material3.Text(
                        text = "Sí",
                        color = DragonTheme.primary,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            },
            dismissButton = {
                androidx.compose.material3.TextButton(onClick = { showQuitDialog = false }) {
                    androidx.compose.material3.Text(
                        text = "No",
                        color = DragonTheme.textSecondary
                    )
                }
            },
            containerColor = DragonTheme.surface,
            shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp)
        )
    }

    // "Add to scenario" bottom sheet — rendered once, independent of which layout branch
    // above is active.
    stationToAddToScenario?.let { st ->
        val customScenarios by viewModel.customScenarios.collectAsState()
        // Both scenario flows are collected only while a station is chosen, because they sit
        // inside this let block.
        val allOverrides by viewModel.scenarioStationOverrides.collectAsState()
        // Toggle and create both act on the captured station st. Dismiss clears the chosen
        // station, which removes this block and the sheet on the next recomposition.
        AddToScenarioBottomSheet(
            station = st,
            customScenarios = customScenarios,
            scenarioOverrides = allOverrides,
            favoriteIds = favoriteIds,
            onToggleInScenario = { scenarioTitle -> viewModel.toggleStationInScenario(scenarioTitle, st) },
            onCreateScenarioWithStation = { title, iconKey -> viewModel.createCustomScenario(title, iconKey, listOf(st)) },
            onDismiss = { stationToAddToScenario = null }
        )
    }
}

// Small top-level helpers that read or write Compose state values for the flow screen
// and its portrait content.

private fun portraitFlowContentShowHeartPop(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writes straight into the given MutableState, so any composable that read its value recomposes.
 */
private fun setPortraitFlowContentShowHeartPop(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Same read pattern as the heart-pop getter above, for the playlist-sheet flag.
 */
private fun portraitFlowContentShowPlaylistSheet(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writing the same Boolean that is already held doesn't trigger recomposition.
 */
private fun setPortraitFlowContentShowPlaylistSheet(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Reading value during composition subscribes that call site, so it recomposes each time the height
 * changes.
 */
private fun audioEqualizerWaveLeftBarHeight(state: State<Float>): Float = state.value
/**
 * Same subscription behaviour as the left-bar reader, for the middle bar's animated height.
 */
private fun audioEqualizerWaveMiddleBarHeight(state: State<Float>): Float = state.value
private fun audioEqualizerWaveRightBarHeight(state: State<Float>): Float = state.value
/**
 * These readers only unwrap State.value, so a call made during composition subscribes the caller
 * to that state.
 */
private fun dragonFlowScreenPlaylist(state: State<List<RadioStation>>): List<RadioStation> = state.value
private fun dragonFlowScreenCurrentIndex(state: State<Int>): Int = state.value
private fun dragonFlowScreenPlayerState(state: State<PlayerState>): PlayerState = state.value
private fun dragonFlowScreenFavoriteIds(state: State<Set<String>>): Set<String> = state.value
private fun dragonFlowScreenIsRecording(state: State<Boolean>): Boolean = state.value
/**
 * Returns the duration as held, with no formatting or range check.
 */
private fun dragonFlowScreenRecordingDurationSec(state: State<Int>): Int = state.value
/**
 * Null passes through unchanged, so callers must handle the case where no sleep timer is set.
 */
private fun dragonFlowScreenSleepTimerSeconds(state: State<Int?>): Int? = state.value
/**
 * Returns the scenario title string, the same kind of value the portrait layout's scenario
 * callbacks pass to the view model.
 */
private fun dragonFlowScreenSelectedScenario(state: State<String>): String = state.value
private fun dragonFlowScreenDetectedLocation(state: State<String>): String = state.value
/**
 * Keys and values pass through unchanged; a station missing from the map simply has no entry.
 */
private fun dragonFlowScreenLatencies(state: State<Map<String, Long>>): Map<String, Long> = state.value
private fun dragonFlowScreenIsSpeedTesting(state: State<Boolean>): Boolean = state.value
private fun dragonFlowScreenFontScale(state: State<Float>): Float = state.value
/**
 * Returns the color of the current animation frame, not the final target.
 */
private fun dragonFlowScreenAnimatedAmbientColor(state: State<Color>): Color = state.value
/**
 * Null passes through unchanged, so callers must handle the case where no song is shown.
 */
private fun dragonFlowScreenFloatingSong(state: State<RecognizedSong?>): RecognizedSong? = state.value
private fun dragonFlowScreenRecognitionState(state: State<RecognitionState>): RecognitionState = state.value
/**
 * Any holder of this state sees the new value; null means no station is chosen.
 */
private fun setDragonFlowScreenStationToAddToScenario(state: MutableState<RadioStation?>, value: RadioStation?) { state.value = value }
private fun dragonFlowScreenCustomScenarios(state: State<List<CustomScenarioMode>>): List<CustomScenarioMode> = state.value
/**
 * Map from a key to a list of stations, returned as the state holds it.
 */
private fun dragonFlowScreenScenarioStationOverrides(state: State<Map<String, List<RadioStation>>>): Map<String, List<RadioStation>> = state.value
/**
 * The index can be out of range for the playlist, so callers should use getOrNull as the screen
 * does.
 */
private fun portraitFlowContentCurrentStationIndex(state: State<Int>): Int = state.value
private fun portraitFlowContentCurrentPlaylist(state: State<List<RadioStation>>): List<RadioStation> = state.value
/**
 * The state holds a callback, so reading it returns whichever lambda was stored last.
 */
private fun portraitFlowContentCurrentOnSelectStation(state: State<(Int) -> Unit>): (Int) -> Unit = state.value
