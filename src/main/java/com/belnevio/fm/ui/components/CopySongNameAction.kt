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
        // Throws ClassCastException unless targetState is Success, so attach this action only to
        // success content.
        val altSong = (targetState as RecognitionState.Success).song
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard and the toast both use "title - artist".
        cm.setPrimaryClip(ClipData.newPlainText("song", "${altSong.title} - ${altSong.artist}"))
        Toast.makeText(
            context,
            "已复制歌名: ${altSong.title} - ${altSong.artist}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
