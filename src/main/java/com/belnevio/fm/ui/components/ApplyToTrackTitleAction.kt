/*
 * Builds a no-argument click action that hands the recognized song to the given handler, then
 * confirms with a short toast.
 */
package com.belnevio.fm.ui.components

import android.content.Context
import android.widget.Toast

import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong

internal class ApplyToTrackTitleAction(
    private val onApplyToTrackTitle: (RecognizedSong) -> Unit,
    private val targetState: RecognitionState,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // targetState must be Success, or this cast throws ClassCastException before the handler
        // runs.
        val song = (targetState as RecognitionState.Success).song
        onApplyToTrackTitle(song)
        Toast.makeText(context, "已同步为当前播放曲目！", Toast.LENGTH_SHORT).show()
    }
}
