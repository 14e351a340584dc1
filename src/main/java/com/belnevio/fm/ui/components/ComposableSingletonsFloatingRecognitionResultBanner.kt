package com.belnevio.fm.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// The banner's fixed pieces: close icon, the two action labels and the song mark. They come first
// in the file, since the vals below read them when the file is initialised.
private val FloatingRecognitionResultBannerCloseIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = null) }
private val FloatingRecognitionResultBannerCopyButtonLabel: @Composable () -> Unit = { Text(text = "复制") }
private val FloatingRecognitionResultBannerShazamButtonLabel: @Composable () -> Unit = { Text(text = "Shazam") }
private val FloatingRecognitionResultBannerMusicNoteIcon: @Composable () -> Unit = { Icon(Icons.Default.MusicNote, contentDescription = null) }

/**
 * Each top-level val is initialized once per process, so the banner gets the same lambda instance
 * on every recomposition instead of a new one.
 */
@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerCloseIcon: @Composable () -> Unit =
    FloatingRecognitionResultBannerCloseIcon

@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerCopyButtonLabel: @Composable () -> Unit =
    FloatingRecognitionResultBannerCopyButtonLabel

@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerShazamButtonLabel: @Composable () -> Unit =
    FloatingRecognitionResultBannerShazamButtonLabel

@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerMusicNoteIcon: @Composable () -> Unit =
    FloatingRecognitionResultBannerMusicNoteIcon
