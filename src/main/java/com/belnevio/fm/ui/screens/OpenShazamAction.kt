/*
 * Opens a song's Shazam page in a viewing activity, and shows a short toast instead if building
 * the URL or starting the activity throws.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.belnevio.fm.data.model.RecognizedSong

internal class OpenShazamAction(
    private val song: RecognizedSong,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        try {
            // A blank stored link falls back to a search URL with title and artist encoded; title
            // Hello and artist Adele give the query Hello%20Adele.
            val url = if (song.shazamUrl.isNotBlank()) song.shazamUrl
            else "https://www.shazam.com/search?q=${Uri.encode("${song.title} ${song.artist}")}"
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(context, "无法打开 Shazam 对应页面", Toast.LENGTH_SHORT).show()
        }
    }
}
