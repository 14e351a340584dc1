package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong

// Small top-level helpers that read or write Compose state values for the flow screen
// and its portrait content.

private fun portraitFlowContentFlag76(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writing value notifies every reader of this state, so content that read it earlier is
 * recomposed.
 */
private fun setPortraitFlowContentFlag77(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun portraitFlowContentFlag79(state: MutableState<Boolean>): Boolean = state.value
private fun setPortraitFlowContentFlag80(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Reading value during composition subscribes that call site, so it recomposes each time the level
 * changes.
 */
private fun audioEqualizerWaveLevelA(state: State<Float>): Float = state.value
private fun audioEqualizerWaveLevelB(state: State<Float>): Float = state.value
private fun audioEqualizerWaveLevelC(state: State<Float>): Float = state.value
private fun dragonFlowScreenStations5(state: State<List<RadioStation>>): List<RadioStation> = state.value
private fun dragonFlowScreenIndex6(state: State<Int>): Int = state.value
private fun dragonFlowScreenPlayerState7(state: State<PlayerState>): PlayerState = state.value
private fun dragonFlowScreenSelectedIds8(state: State<Set<String>>): Set<String> = state.value
private fun dragonFlowScreenFlag9(state: State<Boolean>): Boolean = state.value
private fun dragonFlowScreenCount10(state: State<Int>): Int = state.value
/**
 * Null passes through unchanged, so callers must handle the case where no count is set.
 */
private fun dragonFlowScreenOptionalCount11(state: State<Int?>): Int? = state.value
private fun dragonFlowScreenTextA12(state: State<String>): String = state.value
private fun dragonFlowScreenTextB13(state: State<String>): String = state.value
private fun dragonFlowScreenDurations14(state: State<Map<String, Long>>): Map<String, Long> = state.value
private fun dragonFlowScreenFlag15(state: State<Boolean>): Boolean = state.value
private fun dragonFlowScreenLevel16(state: State<Float>): Float = state.value
private fun dragonFlowScreenTint21(state: State<Color>): Color = state.value
/**
 * Returns null as is when no song is held, so callers must handle that case.
 */
private fun dragonFlowScreenSong22(state: State<RecognizedSong?>): RecognizedSong? = state.value
private fun dragonFlowScreenRecognition23(state: State<RecognitionState>): RecognitionState = state.value
/**
 * Passing null clears the stored station.
 */
private fun setDragonFlowScreenStation29(state: MutableState<RadioStation?>, value: RadioStation?) { state.value = value }
private fun dragonFlowScreenScenarios38(state: State<List<CustomScenarioMode>>): List<CustomScenarioMode> = state.value
private fun dragonFlowScreenStationsByGroup38(state: State<Map<String, List<RadioStation>>>): Map<String, List<RadioStation>> = state.value
private fun portraitFlowContentIndex81(state: State<Int>): Int = state.value
private fun portraitFlowContentStations82(state: State<List<RadioStation>>): List<RadioStation> = state.value
/**
 * Returns the stored callback without invoking it, so the caller decides when to call it and with
 * which index.
 */
private fun portraitFlowContentOnSelect83(state: State<(Int) -> Unit>): (Int) -> Unit = state.value
