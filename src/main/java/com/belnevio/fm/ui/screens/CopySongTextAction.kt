/*
 * Copies a recognized song to the system clipboard as plain text labelled "song", then shows a
 * toast quoting the same text.
 */
package com.belnevio.fm.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.belnevio.fm.data.model.RecognizedSong

internal class CopySongTextAction(
    private val context: Context,
    private val song: RecognizedSong
) : () -> Unit {
    override fun invoke() {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text is title, a spaced dash, then artist; title Yesterday and artist The Beatles
        // give Yesterday - The Beatles.
        cm.setPrimaryClip(ClipData.newPlainText("song", "${song.title} - ${song.artist}"))
        Toast.makeText(context, "已复制: ${song.title} - ${song.artist}", Toast.LENGTH_SHORT).show()
    }
}
