/*
 * Holds the current preset, LUNAR_LIGHT when no provider sets one.
 */
@file:JvmName("ThemePresetKt")

package com.belnevio.fm.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalDragonTheme = staticCompositionLocalOf { ThemePreset.LUNAR_LIGHT }
