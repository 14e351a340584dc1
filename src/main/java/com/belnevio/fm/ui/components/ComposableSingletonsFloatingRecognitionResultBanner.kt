package com.belnevio.fm.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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

// The banner's fixed pieces: close icon, the two action labels and the song mark.
private object FloatingRecognitionResultBannerLambda1 : @Composable () -> Unit {
    @Composable
    override fun invoke() = Icon(Icons.Default.Close, contentDescription = null)
}

private object FloatingRecognitionResultBannerLambda2 : @Composable () -> Unit {
    @Composable
    override fun invoke() = Text(text = "复制")
}

private object FloatingRecognitionResultBannerLambda3 : @Composable () -> Unit {
    @Composable
    override fun invoke() = Text(text = "Shazam")
}

private object FloatingRecognitionResultBannerLambda4 : @Composable () -> Unit {
    @Composable
    override fun invoke() = Icon(Icons.Default.MusicNote, contentDescription = null)
}
