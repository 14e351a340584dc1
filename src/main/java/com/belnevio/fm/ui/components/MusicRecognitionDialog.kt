/*
 * Builds the recognition dialog: a header with a close button, a two-segment mode switch, and a
 * body that AnimatedContent swaps by RecognitionState. A MusicRecognitionStateContent is built on
 * every composition from the mode, station name, callbacks and Context, and is called inside
 * AnimatedContent for each state. The internal views below each draw one kind of state from its
 * parts (message, progress, song) and report clicks only through the lambdas they are given. Mode
 * changes, applying a result and closing all leave through callbacks, so the dialog only reflects
 * what the caller passes back in.
 */
package com.belnevio.fm.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * 听歌识曲弹窗：选择电台直播或麦克风识曲，显示采样进度与识别结果
 */
@Composable
fun MusicRecognitionDialog(
    recognitionState: RecognitionState,
    currentRecognitionMode: RecognitionMode,
    isPlaying: Boolean,
    currentStationName: String?,
    onModeSelected: (RecognitionMode) -> Unit,
    onToggleRecognitionMode: () -> Unit,
    onApplyAsNowPlaying: (RecognizedSong) -> Unit,
    onDismiss: () -> Unit
) {
    // Context is read during composition and handed to the content builder, since the callbacks
    // that need it run later, outside composition.
    val context = LocalContext.current
    // orEmpty turns a null station name into "", which ScanningView treats as blank, so no
    // listening line is shown.
    val content = MusicRecognitionStateContent(
        currentRecognitionMode, currentStationName.orEmpty(), onToggleRecognitionMode, onModeSelected, context, onApplyAsNowPlaying
    )
    // A tap outside the dialog and the header's close button both lead to the same onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(24.dp), color = DragonTheme.surface, border = BorderStroke(1.dp, DragonTheme.glassBorder)) {
            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("听歌识曲", color = DragonTheme.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss, content = musicRecognitionDialogCloseIcon)
                }
                // The stream mode needs a playing station; the microphone is always offered.
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val radioActive = currentRecognitionMode == RecognitionMode.RADIO_STREAM
                    // The radio segment is clickable only while isPlaying. The microphone segment
                    // passes true. ModeSegment also blocks the active one, so with mode MICROPHONE
                    // and isPlaying=false neither segment reacts.
                    ModeSegment(radioActive, isPlaying, SwitchToRadioStreamAction(onModeSelected), Modifier.weight(1f)) { RadioModeRow(radioActive)() }
                    val micActive = currentRecognitionMode == RecognitionMode.MICROPHONE
                    ModeSegment(micActive, true, SwitchToMicrophoneAction(onModeSelected), Modifier.weight(1f)) { MicModeRow(micActive)() }
                }
                // The transition runs whenever recognitionState is no longer equal to the previous
                // target. content(this, state) passes the AnimatedContent scope along with the
                // state being shown.
                AnimatedContent(targetState = recognitionState, transitionSpec = RecognitionStateTransform, label = "recognition") { state ->
                    content(this, state)
                }
            }
        }
    }
}

@Composable
private fun ModeSegment(active: Boolean, enabled: Boolean, onClick: () -> Unit, modifier: Modifier, row: @Composable () -> Unit) {
    // Clicks are off for the already-active segment, so picking the current mode again never calls
    // onModeSelected. The colour alone marks which one is active.
    Surface(
        modifier = modifier.clickable(enabled = enabled && !active, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (active) DragonTheme.primary else DragonTheme.glassSurface
    ) {
        Box(contentAlignment = Alignment.Center) { row() }
    }
}

@Composable
internal fun ScanningView(state: RecognitionState, currentMode: RecognitionMode, currentStationName: String) {
    // Only Sampling supplies its own message. The fingerprinting and cloud-query steps use fixed
    // text, and any other state reaching this view gets the preparing text.
    val message = when (state) {
        is RecognitionState.Sampling -> state.message
        is RecognitionState.Fingerprinting -> "正在生成音频指纹..."
        is RecognitionState.QueryingCloud -> "正在云端比对曲库..."
        else -> "准备识曲..."
    }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.size(40.dp), color = DragonTheme.primary)
        Spacer(Modifier.height(14.dp))
        Text(message, color = DragonTheme.textPrimary, fontSize = 14.sp)
        // The station line needs both stream mode and a non-blank name. In microphone mode it is
        // hidden even while a station plays.
        if (currentMode == RecognitionMode.RADIO_STREAM && currentStationName.isNotBlank()) {
            Text("正在收听：$currentStationName", color = DragonTheme.textSecondary, fontSize = 12.sp)
        }
        // The progress bar is shown for Sampling only, since that is the one state here carrying a
        // progress value. The lambda reads it at draw time.
        if (state is RecognitionState.Sampling) {
            Spacer(Modifier.height(10.dp))
            LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
internal fun SuccessResultView(
    song: RecognizedSong,
    onCopy: () -> Unit,
    onOpen: () -> Unit,
    onApply: () -> Unit,
    onRetry: () -> Unit,
) {
    // Each button just forwards its callback. Copy is the one filled button, and apply, search and
    // retry follow as outlined buttons in that order.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(song.title, color = DragonTheme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(song.artist, color = DragonTheme.textSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        Button(onClick = onCopy, modifier = Modifier.fillMaxWidth(), content = musicRecognitionDialogCopySongNameButtonContent)
        OutlinedButton(onClick = onApply, modifier = Modifier.fillMaxWidth(), content = musicRecognitionDialogSetAsCurrentTrackButtonContent)
        OutlinedButton(onClick = onOpen, modifier = Modifier.fillMaxWidth(), content = musicRecognitionDialogSearchOnPlatformButtonContent)
        OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth(), content = musicRecognitionDialogReRecognizeButtonContent)
    }
}

@Composable
internal fun NoMatchView(message: String, currentMode: RecognitionMode, onRetry: () -> Unit, onSwitchMode: (RecognitionMode) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = DragonTheme.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        Button(onClick = onRetry, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsMusicRecognitionDialog.noMatchTryAgainButtonContent)
        // Switching to the microphone is offered only from stream mode. The action wraps
        // onSwitchMode, so the mode change goes out through the same path as the segment switch.
        if (currentMode == RecognitionMode.RADIO_STREAM) {
            OutlinedButton(
                onClick = SwitchToMicrophoneAction(onSwitchMode),
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMusicRecognitionDialog.switchToMicrophoneButtonContent
            )
        }
    }
}

@Composable
internal fun ErrorView(message: String, onRetry: () -> Unit) {
    // Unlike NoMatchView, an error offers retry only, with no mode switch, and the button colour
    // is forced to the theme primary.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = DragonTheme.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        Button(
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = DragonTheme.primary),
            content = ComposableSingletonsMusicRecognitionDialog.errorRetryButtonContent
        )
    }
}
