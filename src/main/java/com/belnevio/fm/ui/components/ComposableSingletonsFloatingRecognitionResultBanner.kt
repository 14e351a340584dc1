package com.belnevio.fm.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// The banner's fixed pieces: close icon, the two action labels and the song mark. They come first
// in the file, since the vals below read them when the file is initialised.
private val FloatingRecognitionResultBannerLambda1: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = null) }
private val FloatingRecognitionResultBannerLambda2: @Composable () -> Unit = { Text(text = "复制") }
private val FloatingRecognitionResultBannerLambda3: @Composable () -> Unit = { Text(text = "Shazam") }
private val FloatingRecognitionResultBannerLambda4: @Composable () -> Unit = { Icon(Icons.Default.MusicNote, contentDescription = null) }

/**
 * Each top-level val is initialized once per process, so the banner gets the same lambda instance
 * on every recomposition instead of a new one.
 */
@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerLambda1: @Composable () -> Unit =
    FloatingRecognitionResultBannerLambda1

@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerLambda2: @Composable () -> Unit =
    FloatingRecognitionResultBannerLambda2

@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerLambda3: @Composable () -> Unit =
    FloatingRecognitionResultBannerLambda3

@Suppress("ktlint:standard:property-naming")
internal val floatingRecognitionResultBannerLambda4: @Composable () -> Unit =
    FloatingRecognitionResultBannerLambda4
