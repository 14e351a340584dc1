/*
 * Models a scenario mode that the user builds, and turns its stored icon key into a Material
 * outlined icon. CustomScenarioMode is serializable and stores only the string key. Its iconVector
 * is worked out on each read by resolveScenarioIcon, which accepts picker keys, English aliases
 * and several escaped character sequences, and falls back to the radio icon. AvailableModernIcons
 * is the picker's list of key, label and icon, and getAvailableModernIcons exposes just its keys.
 * Each of the 18 picker keys resolves to the icon listed beside it, so a key saved from the picker
 * shows the same icon when read back; Casino is reachable only through the resolver.
 */
package com.belnevio.fm.data.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.LocalCafe
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.NearMe
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.RocketLaunch
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Whatshot
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.serialization.Serializable

/**
 * 自定义情景模式数据模型 — 用户自由创建的精选电台榜
 */
@Serializable
data class CustomScenarioMode(
    val id: String,
    val title: String,
    val iconEmoji: String = "radio",             // 图标 key，由 resolveScenarioIcon 解析
    val query: String = "",                    // 查询关键词
    val stations: List<RadioStation> = emptyList(),  // 具体电台
    val sortOrder: Int = 0,                    // 排序权重
) {
    /**
     * Has no backing field, so kotlinx.serialization leaves it out and it is recomputed from
     * iconEmoji on every read. For example, iconEmoji = " Sleep" gives Bedtime, while an unknown
     * key such as "guitar" gives Radio, the same icon the default key "radio" yields.
     */
    val iconVector: ImageVector
        get() = resolveScenarioIcon(iconEmoji)
}
// ============================================================================
// 图标资源映射
// ============================================================================

/** 可供自定义用户模式选择的现代图标配置表。
 */
val AvailableModernIcons: List<ModernIconOption> = listOf(
    ModernIconOption(key = "sparkles", label = "精选", icon = Icons.Outlined.AutoAwesome),
    ModernIconOption(key = "music", label = "音乐", icon = Icons.Outlined.MusicNote),
    ModernIconOption(key = "car", label = "通勤", icon = Icons.Outlined.DirectionsCar),
    ModernIconOption(key = "bed", label = "助眠", icon = Icons.Outlined.Bedtime),
    ModernIconOption(key = "coffee", label = "专注", icon = Icons.Outlined.LocalCafe),
    ModernIconOption(key = "mic", label = "资讯", icon = Icons.Outlined.Mic),
    ModernIconOption(key = "radio", label = "电台", icon = Icons.Outlined.Radio),
    ModernIconOption(key = "star", label = "收藏", icon = Icons.Outlined.Star),
    ModernIconOption(key = "heart", label = "挚爱", icon = Icons.Outlined.Favorite),
    ModernIconOption(key = "fire", label = "热度", icon = Icons.Outlined.Whatshot),
    ModernIconOption(key = "globe", label = "环球", icon = Icons.Outlined.Public),
    ModernIconOption(key = "bolt", label = "电波", icon = Icons.Outlined.Bolt),
    ModernIconOption(key = "headphones", label = "发烧", icon = Icons.Outlined.Headphones),
    ModernIconOption(key = "book", label = "人文", icon = Icons.Outlined.MenuBook),
    ModernIconOption(key = "spa", label = "治愈", icon = Icons.Outlined.Spa),
    ModernIconOption(key = "pin", label = "本土", icon = Icons.Outlined.NearMe),
    ModernIconOption(key = "rocket", label = "先锋", icon = Icons.Outlined.RocketLaunch),
    ModernIconOption(key = "explore", label = "雷达", icon = Icons.Outlined.Explore)
)

/**
 * Maps a stored key or alias to an icon and never fails: every input ends in one of the when
 * branches or in a Radio fallback.
 */
fun resolveScenarioIcon(iconKey: String?): ImageVector {
    // Null, empty or whitespace-only keys stop here with the Radio icon. This check must come
    // first because iconKey is nullable and the normalising calls below need a non-null string.
    if (iconKey.isNullOrBlank()) return Icons.Outlined.Radio
    // Lowercases and then trims, so "  CAR " becomes "car" and matches DirectionsCar. The escaped
    // sequences pass through lowercase unchanged, so they must match exactly. Each branch compares
    // whole strings with no prefix matching, so "cars" falls to else and returns Radio.
    return when (iconKey.lowercase().trim()) {
        "car", "\uD83D\uDE97", "commute", "traffic", "transit" -> Icons.Outlined.DirectionsCar
        "bed", "\uD83D\uDCA4", "\uD83C\uDF19", "moon", "night", "sleep" -> Icons.Outlined.Bedtime
        "coffee", "cafe", "focus", "\u2615", "tea" -> Icons.Outlined.LocalCafe
        "mic", "\uD83C\uDF99\uFE0F", "\uD83C\uDF99", "news", "talk", "voice" -> Icons.Outlined.Mic
        "radio", "\uD83D\uDCFB", "broadcast", "fm" -> Icons.Outlined.Radio
        "headphones", "headset", "audio" -> Icons.Outlined.Headphones
        "star", "\u2B50", "\uD83C\uDF1F", "favorite", "fav" -> Icons.Outlined.Star
        "heart", "\u2764\uFE0F", "\uD83C\uDF38", "like", "love" -> Icons.Outlined.Favorite
        "fire", "\uD83D\uDD25", "hot", "flame", "trend" -> Icons.Outlined.Whatshot
        "world", "globe", "\uD83C\uDF0D", "\uD83C\uDF0E", "\uD83C\uDF0F", "country", "earth" -> Icons.Outlined.Public
        "\u26A1", "bolt", "lightning" -> Icons.Outlined.Bolt
        "note", "\uD83C\uDFB5", "\uD83C\uDFA7", "song", "music" -> Icons.Outlined.MusicNote
        "book", "literature", "read", "story" -> Icons.Outlined.MenuBook
        "spa", "relax", "meditation", "nature" -> Icons.Outlined.Spa
        "location", "\uD83D\uDCCD", "place", "local", "pin" -> Icons.Outlined.NearMe
        "launch", "\uD83D\uDE80", "rocket", "fast" -> Icons.Outlined.RocketLaunch
        "compass", "\uD83E\uDDED", "radar", "explore" -> Icons.Outlined.Explore
        "casino", "\uD83C\uDFB2", "dice", "shuffle", "random" -> Icons.Outlined.Casino
        "recommend", "auto_awesome", "sparkles", "\u2728", "featured" -> Icons.Outlined.AutoAwesome
        else -> Icons.Outlined.Radio
    }
}

/** The keys of [AvailableModernIcons], in picker order. */
@JvmName("availableModernIconKeys")
fun getAvailableModernIcons(): List<String> = AvailableModernIcons.map { it.key }
