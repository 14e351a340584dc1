package com.belnevio.fm.ui.components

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
