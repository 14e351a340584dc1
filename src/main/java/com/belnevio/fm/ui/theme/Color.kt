package com.belnevio.fm.ui.theme

import androidx.compose.ui.graphics.Color

// ══════════════════════════════════════════════
// Dragon Brand Colors — Signature palette
// ══════════════════════════════════════════════

// Backgrounds
val DarkBackground = Color(0xFF090B10) // Main background: deep terminal dark
/**
 * Surfaces get lighter step by step above DarkBackground: SurfaceDark, then SurfaceVariant, then
 * SurfaceElevated.
 */
val SurfaceDark = Color(0xFF11141D) // Card surfaces
val SurfaceVariant = Color(0xFF171B26) // Elevated surfaces
val SurfaceElevated = Color(0xFF1E2432) // Modal/drawer backgrounds
val DragonEmerald = Color(0xFF10B981) // Brand green
val DragonCyan = Color(0xFF06B6D4) // Primary brand accent: cyan
val DragonCyanDark = Color(0xFF0891B2) // Darker cyan for gradient endpoints.
val DragonViolet = Color(0xFF8B5CF6) // Secondary accent: violet
val DragonGold = Color(0xFFF59E0B) // Warm accent: gold
val DragonAmber = Color(0xFFD97706) // Amber accent
val LiveRed = Color(0xFFF43F5E) // Live indicator red

// Text
val TextPrimary = Color(0xFFF8FAFC) // Primary text: Slate 50
val TextSecondary = Color(0xFF94A3B8) // Secondary text: Slate 400
val TextMuted = Color(0xFF64748B) // Muted text: Slate 500

// Borders & Glass
val BorderSlate800 = Color(0xFF1E2638) // Card borders
val BorderSlate700 = Color(0xFF2E384D) // Stronger borders (panels)
/**
 * Alpha 0x33 is about 20% opacity.
 */
val GlassBorder = Color(0x33475569) // Glass effect border
/**
 * Same RGB as SurfaceDark at alpha 0xCC, about 80% opaque.
 */
val GlassSurface = Color(0xCC11141D) // Glass effect surface
