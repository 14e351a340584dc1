/*
 * Shares one recorded audio file through the system chooser. It turns the file into a content URI
 * through the app's FileProvider, wraps it in a send intent with read permission, and swallows any
 * failure.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.belnevio.fm.player.RecordedFile

internal class ShareRecordingAction(
    private val context: Context,
    private val record: RecordedFile,
) : Function0<Unit> {
    override fun invoke() {
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, and the catch below absorbs it.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                record.file,
            )
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "audio/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant, the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "分享录音音频"))
        } catch (_: Exception) {
            // 分享失败时忽略
        }
    }
}
