package com.belnevio.fm.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.belnevio.fm.data.model.RecognitionState

private class OpenShazamAction(
    private val targetState: RecognitionState,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        try {
            val song = (targetState as RecognitionState.Success).song
            // A blank shazamUrl falls back to a search. Uri.encode escapes the spaces and symbols
            // in the title and artist.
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
