/*
 * Two click handlers open a song's Shazam page with an ACTION_VIEW intent. They use the song's own
 * shazamUrl if it is not blank, and otherwise build a Shazam search URL from the title and artist.
 * Any exception while building or starting the intent shows a short toast instead.
 */
package com.belnevio.fm.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong

internal class OpenShazamAction(
    private val song: RecognizedSong,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        try {
            // ifBlank also treats a whitespace-only URL as missing, and Uri.encode escapes the
            // space between title and artist.
            val url = song.shazamUrl.ifBlank {
                "https://www.shazam.com/search?q=${Uri.encode("${song.title} ${song.artist}")}"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(context, "无法打开 Shazam 页面", Toast.LENGTH_SHORT).show()
        }
    }
}

internal class OpenShazamResultAction(
    private val targetState: RecognitionState,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        try {
            // A state other than Success makes this cast throw, and the catch below turns that
            // into the toast.
            val song = (targetState as RecognitionState.Success).song
            val shazamUrl = song.shazamUrl.ifBlank {
                "https://www.shazam.com/search?q=${Uri.encode("${song.title} ${song.artist}")}"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(shazamUrl))
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "无法打开 Shazam 对应页面", Toast.LENGTH_SHORT).show()
        }
    }
}
