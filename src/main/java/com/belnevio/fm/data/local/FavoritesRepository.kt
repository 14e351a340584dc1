package com.belnevio.fm.data.local

import android.content.Context
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 收藏、收听历史 (最新在前)、自定义名称与自定义电台，保存在 SharedPreferences 中
 */
class FavoritesRepository(context: Context) {
    private val prefs = context.getSharedPreferences("dragon_fm_favorites", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    private val stationList = ListSerializer(RadioStation.serializer())
    private val nameMap = MapSerializer(String.serializer(), String.serializer())

    private var favorites: List<RadioStation> = load("favorites", stationList) ?: emptyList()
    private var customNames: Map<String, String> = load("custom_names", nameMap) ?: emptyMap()

    private val _favoriteIds = MutableStateFlow<Set<String>>(emptySet())
    val favoriteIds: StateFlow<Set<String>> = _favoriteIds.asStateFlow()

    private val _favoriteStations = MutableStateFlow<List<RadioStation>>(emptyList())
    val favoriteStations: StateFlow<List<RadioStation>> = _favoriteStations.asStateFlow()

    /** 自定义电台 (id 以 custom- 开头) 与收藏一同保存 */
    private val _customStations = MutableStateFlow<List<RadioStation>>(emptyList())
    val customStations: StateFlow<List<RadioStation>> = _customStations.asStateFlow()

    private val _history = MutableStateFlow(load("history", stationList) ?: emptyList())
    val history: StateFlow<List<RadioStation>> = _history.asStateFlow()

    init {
        publishFavorites()
    }

    private fun <T> load(key: String, serializer: kotlinx.serialization.KSerializer<T>): T? =
        prefs.getString(key, null)?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }

    private fun publishFavorites() {
        prefs.edit().putString("favorites", json.encodeToString(stationList, favorites)).apply()
        val shown = favorites.map { applyCustomName(it.copy(isFavorite = true)) }
        _favoriteStations.value = shown
        _favoriteIds.value = favorites.map { it.id }.toSet()
        _customStations.value = shown.filter { it.id.startsWith("custom-") }
    }

    fun isFavorite(stationId: String): Boolean = favorites.any { it.id == stationId }

    /** 返回切换后的收藏状态 */
    fun toggleFavorite(station: RadioStation): Boolean {
        val nowFavorite = !isFavorite(station.id)
        favorites = if (nowFavorite) favorites + station else favorites.filter { it.id != station.id }
        publishFavorites()
        return nowFavorite
    }

    fun removeFavorite(stationId: String) {
        favorites = favorites.filter { it.id != stationId }
        publishFavorites()
    }

    /** 置顶：移到收藏列表最前 */
    fun pinFavorite(stationId: String) {
        val station = favorites.firstOrNull { it.id == stationId } ?: return
        favorites = listOf(station) + favorites.filter { it.id != stationId }
        publishFavorites()
    }

    fun addCustomStation(station: RadioStation) {
        if (!isFavorite(station.id)) toggleFavorite(station)
    }

    fun applyCustomName(station: RadioStation): RadioStation =
        customNames[station.id]?.let { station.copy(name = it) } ?: station

    /** null 或空白名称恢复电台原名 */
    fun setCustomStationName(stationId: String, name: String?) {
        customNames = if (name.isNullOrBlank()) customNames - stationId else customNames + (stationId to name.trim())
        prefs.edit().putString("custom_names", json.encodeToString(nameMap, customNames)).apply()
        publishFavorites()
        saveHistory(_history.value.map { if (it.id == stationId) applyCustomName(it) else it })
    }

    fun addToHistory(station: RadioStation) {
        saveHistory(listOf(station) + _history.value.filter { it.id != station.id })
    }

    fun removeFromHistory(stationId: String) {
        saveHistory(_history.value.filter { it.id != stationId })
    }

    fun clearHistory() {
        saveHistory(emptyList())
    }

    private fun saveHistory(list: List<RadioStation>) {
        _history.value = list.take(100)
        prefs.edit().putString("history", json.encodeToString(stationList, _history.value)).apply()
    }
}
