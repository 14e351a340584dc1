/*
 * Exposes the theme preset supplied through LocalDragonTheme as composable getters, so every read
 * happens during composition and follows whatever preset the nearest provider sets.
 */
package com.belnevio.fm.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Convenience accessors for components to read current theme colors.
 */
object DragonTheme {
    /**
     * Returns the whole preset; each color getter below reads one field of the same
     * LocalDragonTheme value, so they always agree with it.
     */
    val current: ThemePreset
        @Composable get() = LocalDragonTheme.current

    val primary: Color
        @Composable get() = LocalDragonTheme.current.primary

    val secondary: Color
        @Composable get() = LocalDragonTheme.current.secondary

    val accent: Color
        @Composable get() = LocalDragonTheme.current.accent

    val background: Color
        @Composable get() = LocalDragonTheme.current.background

    val surface: Color
        @Composable get() = LocalDragonTheme.current.surface

    val surfaceVariant: Color
        @Composable get() = LocalDragonTheme.current.surfaceVariant

    val textPrimary: Color
        @Composable get() = LocalDragonTheme.current.textPrimary

    val textSecondary: Color
        @Composable get() = LocalDragonTheme.current.textSecondary

    val glassSurface: Color
        @Composable get() = LocalDragonTheme.current.glassSurface

    val glassBorder: Color
        @Composable get() = LocalDragonTheme.current.glassBorder

    /**
     * Taken from the preset's own flag, not worked out from the background color.
     */
    val isDark: Boolean
        @Composable get() = LocalDragonTheme.current.isDark
}
