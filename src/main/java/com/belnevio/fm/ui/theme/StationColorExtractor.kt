package com.belnevio.fm.ui.theme

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color
import androidx.core.graphics.drawable.toBitmap
import com.belnevio.fm.data.model.RadioStation
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import android.graphics.Color as AndroidColor

/**
 * Centralized station-to-accent-color pipeline.
 *
 * - Saliency scoring (mid-luminance + high-saturation priority)
 * - Brightness gate (0.12-0.88) so most artwork yields a usable color
 * - Cache keyed exclusively by stationId for O(1) repeated access
 * - Harmonic palettes for dark and light themes
 *
 * Provides:
 * - Extract from loaded Drawable (artwork analysis)
 * - Fallback harmonic color from station name/country hash
 */
object StationColorExtractor {

    // Cache keyed by stationId only - ensures no flicker once a color is resolved
    private val colorCache = ConcurrentHashMap<String, Color>()

    // Harmonic palettes
    private val darkHarmonicPalette = listOf(
        Color(0xFF00C6FF),   // Sky cyan
        Color(0xFF6366F1),   // Indigo
        Color(0xFF8B5CF6),   // Violet
        Color(0xFFEC4899),   // Pink
        Color(0xFFF43F5E),   // Rose
        Color(0xFFF59E0B),   // Amber
        Color(0xFF10B981),   // Emerald
        Color(0xFF06B6D4),   // Cyan
        Color(0xFFF97316),   // Orange
        Color(0xFF3B82F6),   // Blue
    )

    private val lightHarmonicPalette = listOf(
        Color(0xFF0284C7),   // Deep sky blue
        Color(0xFF4F46E5),   // Deep indigo
        Color(0xFF7C3AED),   // Deep violet
        Color(0xFFDB2777),   // Deep pink
        Color(0xFFE11D48),   // Deep rose
        Color(0xFFD97706),   // Deep amber
        Color(0xFF059669),   // Deep emerald
        Color(0xFF0891B2),   // Deep cyan
        Color(0xFFEA580C),   // Deep orange
        Color(0xFF2563EB),   // Deep blue
    )

    /**
     * A cached artwork color wins even if it was extracted under the other theme. The hash
     * fallback is never cached, and the same name+country always lands on the same slot, e.g. hash
     * 37 gives 37 % 10 = 7.
     */
    fun getHarmonicColor(station: RadioStation, isDark: Boolean): Color {
        // Prefer cached color if available
        colorCache[station.id]?.let { return it }

        val palette = if (isDark) darkHarmonicPalette else lightHarmonicPalette
        val hash = Math.abs((station.name + station.country).hashCode())
        return palette[Math.floorMod(hash, palette.size)]
    }

    /**
     * Extract dominant accent color from a loaded artwork drawable.
     * Caches result keyed by stationId for zero-flicker re-use.
     */
    fun extractFromDrawable(stationId: String, drawable: Drawable, isDark: Boolean): Color {
        // Return cached if available
        colorCache[stationId]?.let { return it }

        // Any failure, including while rasterizing, yields the theme fallback, and that fallback
        // is cached too, so the station is not retried until clearCache.
        val result = try {
            val bitmap = when (drawable) {
                is BitmapDrawable -> drawable.bitmap
                else -> drawable.toBitmap(96, 96)
            }
            extractFromBitmap(bitmap, isDark)
        } catch (_: Throwable) {
            if (isDark) DragonCyan else Color(0xFF0284C7)
        }

        // The key ignores isDark, so a theme switch keeps old colors until clearCache.
        colorCache[stationId] = result
        return result
    }

    private fun extractFromBitmap(bitmap: Bitmap, isDark: Boolean): Color {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) {
            return if (isDark) DragonCyan else Color(0xFF0284C7)
        }

        // Sample a grid in the central region (15%-85% of each dimension)
        val marginX = (width * 0.15f).toInt()
        // Width 96 gives x from 14 to 81 with step 8, so 9 columns; endX stays below width.
        val endX = (width * 0.85f).toInt()
        val marginY = (height * 0.15f).toInt()
        val endY = (height * 0.85f).toInt()

        // Spans under 8 pixels would give step 0, which `step` rejects.
        val stepX = ((endX - marginX) / 8).coerceAtLeast(1)
        val stepY = ((endY - marginY) / 8).coerceAtLeast(1)

        var bestColor: Color? = null
        var bestScore = -1f

        for (x in marginX..endX step stepX) {
            for (y in marginY..endY step stepY) {
                val pixel = bitmap.getPixel(x, y)
                val alpha = AndroidColor.alpha(pixel)
                if (alpha < 128) continue

                val r = AndroidColor.red(pixel) / 255f
                val g = AndroidColor.green(pixel) / 255f
                val b = AndroidColor.blue(pixel) / 255f

                val max = maxOf(r, g, b)
                val min = minOf(r, g, b)
                val saturation = max - min
                val luminance = 0.299f * r + 0.587f * g + 0.114f * b

                // Gate: accept most artwork pixels
                if (luminance < 0.12f || luminance > 0.88f) continue
                if (saturation <= 0.10f) continue

                // Scoring: favor mid-luminance + high-saturation
                // Mid-luminance bonus: peaks at 0.5 luminance
                val midLumBonus = 1f - abs(luminance - 0.5f)
                // Combined score: saturation weight + mid-luminance bonus
                val score = (saturation / max) * 1.5f + midLumBonus

                // Strict comparison keeps the first sampled pixel on ties.
                if (score > bestScore) {
                    bestScore = score
                    bestColor = Color(r, g, b, 1f)
                }
            }
        }

        return bestColor ?: if (isDark) DragonCyan else Color(0xFF0284C7)
    }

    fun clearCache() {
        colorCache.clear()
    }
}
