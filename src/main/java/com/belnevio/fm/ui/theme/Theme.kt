/*
 * Wraps content in a MaterialTheme built from a ThemePreset. The preset's isDark flag picks either
 * a dark or a light Material 3 color scheme, filled from the preset's colors. The preset itself is
 * also provided through LocalDragonTheme, so descendants can read palette fields the scheme lacks.
 */
package com.belnevio.fm.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

@Composable
fun DragonFMTheme(
    preset: ThemePreset = ThemePreset.SODA_OBSIDIAN,
    content: @Composable () -> Unit,
) {
    val scheme = if (preset.isDark) {
        // Dark presets put black text on primary and secondary; the light branch below uses white
        // instead.
        darkColorScheme(
            primary = preset.primary,
            onPrimary = Color.Black,
            secondary = preset.secondary,
            onSecondary = Color.Black,
            tertiary = preset.accent,
            background = preset.background,
            onBackground = preset.textPrimary,
            surface = preset.surface,
            onSurface = preset.textPrimary,
            surfaceVariant = preset.surfaceVariant,
        )
    } else {
        lightColorScheme(
            primary = preset.primary,
            onPrimary = Color.White,
            secondary = preset.secondary,
            onSecondary = Color.White,
            tertiary = preset.accent,
            background = preset.background,
            onBackground = preset.textPrimary,
            surface = preset.surface,
            onSurface = preset.textPrimary,
            surfaceVariant = preset.surfaceVariant,
        )
    }

    // The provider wraps MaterialTheme, so content sees both at once; textSecondary, glassSurface,
    // glassBorder and indicatorColor reach content only through LocalDragonTheme.
    CompositionLocalProvider(LocalDragonTheme provides preset) {
        MaterialTheme(
            colorScheme = scheme,
            content = content,
        )
    }
}
