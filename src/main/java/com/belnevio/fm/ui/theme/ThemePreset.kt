/*
 * Enumerates the app's color themes. Each entry bundles a string id, a display title and subtitle,
 * and a full palette that DragonFMTheme maps into a Material 3 scheme. isDark defaults to true, so
 * only LUNAR_LIGHT, which sets it false, takes the light-scheme branch. indicatorColor falls back
 * to the entry's primary, and only LUNAR_LIGHT overrides it. glassSurface is ARGB with a
 * translucent alpha byte. The dark entries use 0xCC (about 80% opaque) over their own surface
 * color, while LUNAR_LIGHT uses 0x14 over its textPrimary. fromId turns a stored id back into an
 * entry.
 */
package com.belnevio.fm.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 主题预设：标识、名称、描述及整套配色。
 */
enum class ThemePreset(
    val id: String,
    val title: String,
    val subtitle: String,
    val primary: Color,
    val secondary: Color,
    val accent: Color,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val glassSurface: Color,
    val glassBorder: Color,
    val isDark: Boolean = true,
    /** 指示色，默认=primary */
    val indicatorColor: Color = primary,
) {
    /*───── 钛空雅素 ─────*/
    LUNAR_LIGHT(
        id = "lunar_light",
        title = "钛空雅素",
        subtitle = "清透典雅素白瓷与晨光深空天青，清爽通透的现代极简风",
        primary = Color(0xFF0284C7),
        secondary = Color(0xFF0D9488),
        accent = Color(0xFFEF4444),
        background = Color(0xFFF8FAFC),
        surface = Color(0xFFFFFFFF),
        surfaceVariant = Color(0xFFF1F5F9),
        textPrimary = Color(0xFF0F172A),
        textSecondary = Color(0xFF475569),
        glassSurface = Color(0x140F172A),
        glassBorder = Color(0xFFE2E8F0),
        isDark = false,
        indicatorColor = Color(0xFF7DD3FC),
    ),

    /*───── 黑曜极光 ─────*/
    SODA_OBSIDIAN(
        id = "soda_obsidian",
        title = "黑曜极光",
        subtitle = "深空曜黑与现代薄荷绿，Spotify 与 Cursor 级工业暗黑美学",
        primary = Color(0xFF10B981),
        secondary = Color(0xFF06B6D4),
        accent = Color(0xFFF43F5E),
        background = Color(0xFF090B11),
        surface = Color(0xFF11141E),
        surfaceVariant = Color(0xFF181C29),
        textPrimary = Color(0xFFF8FAFC),
        textSecondary = Color(0xFF94A3B8),
        glassSurface = Color(0xCC11141E),
        glassBorder = Color(0xFF1E2638),
    ),

    /*───── 胡桃琥珀 ─────*/
    VINTAGE_AMBER(
        id = "vintage_amber",
        title = "胡桃琥珀",
        subtitle = "低噪暖木与金琥珀微光，经典德生/猫王电台工业指针质感",
        primary = Color(0xFFF59E0B),
        secondary = Color(0xFFD97706),
        accent = Color(0xFFF43F5E),
        background = Color(0xFF0C0A08),
        surface = Color(0xFF161310),
        surfaceVariant = Color(0xFF221C16),
        textPrimary = Color(0xFFFEF3C7),
        textSecondary = Color(0xFFD97706),
        glassSurface = Color(0xCC161310),
        glassBorder = Color(0xFF2A221C),
    ),

    /*───── 静谧苍翠 ─────*/
    AURORA_EMERALD(
        id = "aurora_emerald",
        title = "静谧苍翠",
        subtitle = "北欧冷杉与静谧翡翠碧波，山林溪流呼吸般的通透感",
        primary = Color(0xFF10B981),
        secondary = Color(0xFF34D399),
        accent = Color(0xFFF59E0B),
        background = Color(0xFF07120F),
        surface = Color(0xFF0D1C18),
        surfaceVariant = Color(0xFF142923),
        textPrimary = Color(0xFFECFDF5),
        textSecondary = Color(0xFF6EE7B7),
        glassSurface = Color(0xCC0D1C18),
        glassBorder = Color(0xFF1B362F),
    ),

    /*───── 未来霓虹 ─────*/
    CYBER_NEON(
        id = "cyber_neon",
        title = "未来霓虹",
        subtitle = "电子罗兰紫与脉冲深蓝，跃动未来感低音电波",
        primary = Color(0xFF8B5CF6),
        secondary = Color(0xFFEC4899),
        accent = Color(0xFF06B6D4),
        background = Color(0xFF0B0914),
        surface = Color(0xFF131022),
        surfaceVariant = Color(0xFF1B162E),
        textPrimary = Color(0xFFFDF4FF),
        textSecondary = Color(0xFFC084FC),
        glassSurface = Color(0xCC131022),
        glassBorder = Color(0xFF262040),
    ),

    /*───── 落日余晖 ─────*/
    SUNSET_GLOW(
        id = "sunset_glow",
        title = "落日余晖",
        subtitle = "加州暮色珊瑚暖橙与微醺晚霞，温暖治愈的情绪陪伴",
        primary = Color(0xFFFB923C),
        secondary = Color(0xFFF43F5E),
        accent = Color(0xFFFBBF24),
        background = Color(0xFF12090F),
        surface = Color(0xFF1D1019),
        surfaceVariant = Color(0xFF2A1724),
        textPrimary = Color(0xFFFFF1F2),
        textSecondary = Color(0xFFFDA4AF),
        glassSurface = Color(0xCC1D1019),
        glassBorder = Color(0xFF382030),
    );

    /**
     * Keeping the lookup in the companion lets callers write ThemePreset.fromId(id) without
     * holding an entry.
     */
    companion object {
        /**
         * Scans entries for an exact, case-sensitive id match; ids are unique, so at most one
         * entry matches. Any unknown, empty or differently cased id returns LUNAR_LIGHT instead of
         * null. For example, "cyber_neon" gives CYBER_NEON, but "CYBER_NEON" gives LUNAR_LIGHT.
         * This fallback is not DragonFMTheme's default parameter, SODA_OBSIDIAN.
         */
        fun fromId(id: String): ThemePreset =
            entries.firstOrNull { it.id == id } ?: LUNAR_LIGHT
    }
}
