/*
 * Click handler that puts the song on the clipboard as plain "title - artist" text and confirms it
 * with a short toast.
 */
package com.belnevio.fm.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.belnevio.fm.data.model.RecognizedSong

internal class CopySongAction(
    private val song: RecognizedSong,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // For title X and artist Y this yields "X - Y".
        val text = "${song.title} - ${song.artist}"
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("song", text))
        Toast.makeText(context, "已复制「$text」", Toast.LENGTH_SHORT).show()
    }
}
