/*
 * Builds a no-argument click action that copies the recognized song to the system clipboard as
 * plain text and repeats it in a short toast.
 */
package com.belnevio.fm.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.belnevio.fm.data.model.RecognitionState

internal class CopySongNameAction(
    private val context: Context,
    private val targetState: RecognitionState
) : () -> Unit {
    override fun invoke() {
        // Requires a Success state, or the cast throws before anything is copied.
        val song = (targetState as RecognitionState.Success).song
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is labelled "song", and its text is title and artist joined by " - ", as in "A
        // - B".
        clipboard.setPrimaryClip(ClipData.newPlainText("song", "${song.title} - ${song.artist}"))
        Toast.makeText(
            context,
            "已复制歌名: ${song.title} - ${song.artist}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
