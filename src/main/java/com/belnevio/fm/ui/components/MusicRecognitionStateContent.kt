/*
 * Maps each RecognitionState to its composable view. The four in-progress states share one
 * scanning view. Success wraps the recognized song in copy, open and apply actions, while no-match
 * and error show their message with a retry. The mode, station name, callbacks and context are
 * fixed at construction, so the dialog can invoke the same instance with each new state.
 */
package com.belnevio.fm.ui.components

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong

/**
 * Renders the view for the current recognition state inside the dialog's animated content.
 */
class MusicRecognitionStateContent(
    private val currentMode: RecognitionMode,
    private val currentStationName: String,
    private val onRetry: () -> Unit,
    private val onSwitchMode: (RecognitionMode) -> Unit,
    private val context: Context,
    private val onApplyToTrackTitle: (RecognizedSong) -> Unit,
) {
    @Composable
    operator fun invoke(
        transition: AnimatedContentScope,
        state: RecognitionState,
    ) {
        // Any state not listed here falls to the empty else branch and renders nothing.
        when (state) {
            is RecognitionState.Idle,
            is RecognitionState.Sampling,
            is RecognitionState.Fingerprinting,
            is RecognitionState.QueryingCloud -> ScanningView(state, currentMode, currentStationName)
            is RecognitionState.Success -> {
                // Each action is built from this Success state, so it acts on this song.
                SuccessResultView(
                    state.song,
                    CopySongNameAction(context, state),
                    OpenShazamResultAction(state, context),
                    ApplyToTrackTitleAction(onApplyToTrackTitle, state, context),
                    onRetry,
                )
            }
            is RecognitionState.NoMatch -> {
                // The current mode and onSwitchMode are passed together so the view can offer a
                // different mode.
                NoMatchView(state.message, currentMode, onRetry, onSwitchMode)
            }
            is RecognitionState.Error -> {
                ErrorView(state.message, onRetry)
            }
            else -> {}
        }
    }
}
