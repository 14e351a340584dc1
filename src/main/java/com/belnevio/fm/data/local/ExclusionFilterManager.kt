package com.belnevio.fm.data.local

import android.content.Context
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 屏蔽与过滤：屏蔽的电台 (id → 名称；按名称屏蔽的键为 "name:名称")、屏蔽标签与仅限国内开关，保存在 SharedPreferences 中
 */
class ExclusionFilterManager(context: Context) {
    private val prefs = context.getSharedPreferences("dragon_fm_exclusions", Context.MODE_PRIVATE)
    private val nameMap = MapSerializer(String.serializer(), String.serializer())

    private val _isDomesticOnly = MutableStateFlow(prefs.getBoolean("domestic_only", false))
    val isDomesticOnly: StateFlow<Boolean> = _isDomesticOnly.asStateFlow()

    private val _blockedStations = MutableStateFlow(
        prefs.getString("blocked_stations", null)?.let { runCatching { Json.decodeFromString(nameMap, it) }.getOrNull() } ?: emptyMap()
    )
    val blockedStations: StateFlow<Map<String, String>> = _blockedStations.asStateFlow()

    private val _blockedTags = MutableStateFlow(prefs.getStringSet("blocked_tags", emptySet())?.toSet() ?: emptySet())
    val blockedTags: StateFlow<Set<String>> = _blockedTags.asStateFlow()

    fun filterStations(stations: List<RadioStation>): List<RadioStation> =
        stations.filter { !isStationBlocked(it) && (!_isDomesticOnly.value || isDomestic(it)) }

    /** 按 id、按名称 (包含，忽略大小写) 或按标签 (标签文本包含，忽略大小写) 屏蔽 */
    fun isStationBlocked(station: RadioStation): Boolean {
        val blocked = _blockedStations.value
        return blocked.containsKey(station.id) ||
            blocked.any { (key, name) -> key.startsWith(NAME_KEY) && station.name.contains(name, ignoreCase = true) } ||
            _blockedTags.value.any { station.tags.contains(it, ignoreCase = true) }
    }

    private fun isDomestic(station: RadioStation): Boolean =
        station.country.equals("China", ignoreCase = true) || station.country == "中国"

    fun setDomesticOnly(enabled: Boolean) {
        _isDomesticOnly.value = enabled
        prefs.edit().putBoolean("domestic_only", enabled).apply()
    }

    fun blockStation(station: RadioStation) = saveBlocked(_blockedStations.value + (station.id to station.name))

    fun blockStationByName(name: String) {
        val trimmed = name.trim()
        if (trimmed.isNotEmpty()) saveBlocked(_blockedStations.value + ("$NAME_KEY$trimmed" to trimmed))
    }

    fun unblockStation(stationId: String) = saveBlocked(_blockedStations.value - stationId)

    fun clearAllBlockedStations() = saveBlocked(emptyMap())

    fun blockTag(tag: String) {
        val trimmed = tag.trim()
        if (trimmed.isNotEmpty()) saveTags(_blockedTags.value + trimmed)
    }

    fun unblockTag(tag: String) = saveTags(_blockedTags.value - tag)

    private fun saveBlocked(map: Map<String, String>) {
        _blockedStations.value = map
        prefs.edit().putString("blocked_stations", Json.encodeToString(nameMap, map)).apply()
    }

    private fun saveTags(tags: Set<String>) {
        _blockedTags.value = tags
        prefs.edit().putStringSet("blocked_tags", tags).apply()
    }

    private companion object {
        const val NAME_KEY = "name:"
    }
}
