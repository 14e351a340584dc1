package com.belnevio.fm.ui.screens

import android.content.res.Configuration
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.components.AddToScenarioBottomSheet
import com.belnevio.fm.ui.components.FloatingRecognitionResultBanner
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.StationColorExtractor
import com.belnevio.fm.ui.viewmodel.MainViewModel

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

    // Only the portrait layout receives this value.
    val fontScale by viewModel.fontScale.collectAsState()
    val isDark = DragonTheme.isDark()

    // Detect landscape orientation or Tablet (w >= 600dp)
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Any landscape orientation counts as a tablet, so a phone turned sideways also gets the
    // tablet layout. In portrait, a width of 600dp or more is required.
    val isTablet = isLandscape || configuration.screenWidthDp >= 600

    // Per-station ambient color overrides
    val precalculatedColors = remember { androidx.compose.runtime.mutableStateMapOf<String, androidx.compose.ui.graphics.Color>() }
    // getOrNull returns null for an empty playlist or an index outside it, and all the colour
    // logic below accepts that null.
    val currentStation = playlist.getOrNull(currentIndex)
    val currentHarmonicColor = currentStation?.let {
        // This is recomputed only when the station id or the dark/light theme changes, so
        // switching themes re-derives the colour for the same station.
        remember(it.id, isDark) { StationColorExtractor.getHarmonicColor(it, isDark) }
    }
    // The colour comes from a precalculated entry for the station id first, then the harmonic
    // colour, then the theme primary. An empty playlist or an out-of-range index therefore ends on
    // the theme primary.
    val activeAmbientTarget = currentStation?.let { precalculatedColors[it.id] } ?: (currentHarmonicColor ?: DragonTheme.primary)
    // Every change of target fades over 650 ms rather than jumping, including the fallback to the
    // theme primary.
    val animatedColor by animateColorAsState(
        targetValue = activeAmbientTarget,
        animationSpec = tween(650, easing = FastOutSlowInEasing),
        label = "ambientColor"
    )

    val floatingSong by viewModel.floatingRecognizedSong.collectAsState()
    val recognitionState by viewModel.recognitionState.collectAsState()
    // This is held with remember, not saved state, so an open dialog is lost if the activity is
    // recreated.
    var showQuitDialog by remember { mutableStateOf(false) }

    // Station whose add-to-scenario sheet is open, or null when the sheet is hidden
    var stationToAddToScenario by remember { mutableStateOf<RadioStation?>(null) }

    // The banner is drawn after the layout inside this Box and raised with zIndex, so it overlays
    // either layout at the top centre, below the status bar.
    Box(modifier = Modifier.fillMaxSize()) {
        if (isTablet) {
            // In both layouts the content's radar action starts silent recognition. This screen's
            // own onOpenRadar callback is passed as onOpenNav instead.
            LandscapeTabletFlowContent(
                playlist = playlist,
                currentIndex = currentIndex,
                playerState = playerState,
                favoriteIds = favoriteIds,
                isRecording = isRecording,
                recordingDurationSec = recordingDurationSec,
                sleepTimerSeconds = sleepTimerSeconds,
                selectedScenario = selectedScenario,
                latencies = latencies,
                ambientColor = animatedColor,
                precalculatedColors = precalculatedColors,
                isDark = isDark,
                recognitionState = recognitionState,
                onPlayStation = { viewModel.playStationAtIndex(it) },
                onPlayPause = { viewModel.togglePlayPause() },
                onPrevious = { viewModel.previousStation() },
                onNext = { viewModel.nextStation() },
                onToggleFavorite = { viewModel.toggleFavorite(it) },
                onToggleRecord = { viewModel.toggleRecording() },
                onOpenRadar = { viewModel.startSilentRecognition() },
                onToggleSleepMode = onToggleSleepMode,
                onOptimizeLatency = { viewModel.runPlaylistSpeedTest() },
                onOptimizeList = { viewModel.sortPlaylistByLatency() },
                onOpenCarMode = onOpenCarMode,
                onOpenStudio = onOpenStudio,
                onOpenLibrary = onOpenLibrary,
                onOpenNav = onOpenRadar,
                onOpenTag = onOpenTag,
                onQuitApp = { showQuitDialog = true },
                onRetry = { viewModel.retryPlayback() },
                onSwitchLine = { viewModel.switchLine(it) }
            )
        } else {
            // Only this branch receives isSpeedTesting, fontScale, reordering and the scenario
            // edit callbacks. Because of that, the add-to-scenario sheet can only be opened from
            // portrait.
            PortraitFlowContent(
                playlist = playlist,
                currentIndex = currentIndex,
                playerState = playerState,
                favoriteIds = favoriteIds,
                isRecording = isRecording,
                recordingDurationSec = recordingDurationSec,
                sleepTimerSeconds = sleepTimerSeconds,
                selectedScenario = selectedScenario,
                latencies = latencies,
                isSpeedTesting = isSpeedTesting,
                ambientColor = animatedColor,
                precalculatedColors = precalculatedColors,
                isDark = isDark,
                recognitionState = recognitionState,
                fontScale = fontScale,
                onReorder = { viewModel.reorderPlaylist(it) },
                onPlayStation = { viewModel.playStationAtIndex(it) },
                onPlayPause = { viewModel.togglePlayPause() },
                onPrevious = { viewModel.previousStation() },
                onNext = { viewModel.nextStation() },
                onToggleFavorite = { viewModel.toggleFavorite(it) },
                onToggleRecord = { viewModel.toggleRecording() },
                onOpenRadar = { viewModel.startSilentRecognition() },
                onToggleSleepMode = onToggleSleepMode,
                onOptimizeLatency = { viewModel.runPlaylistSpeedTest() },
                onOpenCarMode = onOpenCarMode,
                onOpenStudio = onOpenStudio,
                onOpenLibrary = onOpenLibrary,
                onOpenNav = onOpenRadar,
                onOpenTag = onOpenTag,
                onQuitApp = { showQuitDialog = true },
                onRetry = { viewModel.retryPlayback() },
                onSwitchLine = { viewModel.switchLine(it) },
                onOptimizeList = { viewModel.sortPlaylistByLatency() },
                onRemoveFromScenario = { viewModel.removeStationFromScenario(selectedScenario, it) },
                onMoveWithinScenario = { from, to -> viewModel.moveStationInScenario(selectedScenario, from, to) },
                onAddToScenario = { stationToAddToScenario = it }
            )
        }

        // Unified floating recognized song card
        FloatingRecognitionResultBanner(
            result = floatingSong,
            onDismiss = { viewModel.dismissFloatingRecognizedSong() },
            modifier = Modifier
                .statusBarsPadding()
                .zIndex(250f)
                .align(Alignment.TopCenter)
        )
    }

    if (showQuitDialog) {
        // If this context is not an Activity, the cast gives null and nothing finishes. The radio
        // is still stopped and the dialog still closes.
        val context = LocalContext.current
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
                    viewModel.stopRadio()
                    val activity = context as? android.app.Activity
                    activity?.finish()
                    showQuitDialog = false
                }) {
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
        // These flows are collected only while a station is selected, so they are not observed
        // while the sheet is hidden.
        val allOverrides by viewModel.scenarioStationOverrides.collectAsState()
        // Both callbacks capture the station that was selected when the sheet opened. Dismissing
        // clears the selection, which removes the sheet from composition.
        AddToScenarioBottomSheet(
            station = st,
            customScenarios = customScenarios,
            scenarioOverrides = allOverrides,
            favoriteIds = favoriteIds,
            onToggleScenario = { scenarioTitle -> viewModel.toggleStationInScenario(scenarioTitle, st) },
            onCreateAndAdd = { title, iconKey -> viewModel.createCustomScenario(title, iconKey, listOf(st)) },
            onDismiss = { stationToAddToScenario = null }
        )
    }
}
