package com.belnevio.fm.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.IpLocationService
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val favoritesRepo = FavoritesRepository(application)
    private val api = RadioBrowserApi()
    val exclusionManager = ExclusionFilterManager(application)

    val favoriteStations: StateFlow<List<RadioStation>> = favoritesRepo.favorites
    val isDomesticOnly: StateFlow<Boolean> = exclusionManager.isDomesticOnly
    
    // 播单列表
    private val _playlist = MutableStateFlow<List<RadioStation>>(PresetsData.defaultStations)
    
    // 当前选中的场景
    private val _selectedScenario = MutableStateFlow<String>("精选推荐")

    // 随机漫游短期去重状态
    private val recentRoamingIds = java.util.ArrayDeque<String>()
    
    // 侦测到的当前物理位置描述
    private val _detectedLocation = MutableStateFlow<String>("全国电台")
    private val _detectedProvince = MutableStateFlow<String>("")
    private val _detectedCity = MutableStateFlow<String>("")
    
    // 加载状态
    private val _isSearching = MutableStateFlow<Boolean>(false)
    
    // 自定义地域选项
    private val _isCustomRegionEnabled = MutableStateFlow<Boolean>(false)

    fun removeFromHistory(stationId: String) {
        favoritesRepo.removeFromHistory(stationId)
    }

    fun clearHistory() {
        favoritesRepo.clearHistory()
    }

    private fun expandPlaylistWithChinaStations() {
        viewModelScope.launch {
            val result = api.getChinaStations(80)
            // A failed request leaves the playlist unchanged.
            if (result.isSuccess) {
                val extra = exclusionManager.filterStations(result.getOrThrow())
                if (extra.isNotEmpty()) {
                    // Entries are deduplicated by id and by trimmed name, because the same station
                    // can appear under different ids.
                    val existingIds = _playlist.value.map { it.id }.toSet()
                    val existingNames = _playlist.value.map { it.name.trim() }.toSet()
                    val toAdd = extra.filter { it.id !in existingIds && it.name.trim() !in existingNames }
                    if (toAdd.isNotEmpty()) {
                        val merged = _playlist.value + toAdd
                        _playlist.value = merged
                        updateSavedPlaylistIfMemoryEnabled()
                    }
                }
            }
        }
    }

    private fun detectLocalLocation() {
        viewModelScope.launch {
            val loc = IpLocationService.detectLocation()
            if (loc != null) {
                _detectedProvince.value = loc.province
                _detectedCity.value = loc.city
                val provinceStr = loc.province
                // For municipalities the city equals the province, so the name is shown once
                // instead of as "北京 · 北京".
                val cityStr = if (loc.city.isNotBlank() && loc.city != loc.province) {
                    "$provinceStr · ${loc.city}"
                } else {
                    provinceStr
                }
                _detectedLocation.value = "本地 ($cityStr)"
                
                // 如果当前正选中本地电台模式且未开启自定义地域选项，自动加载本地播单
                if (_selectedScenario.value.contains("本地") && !_isCustomRegionEnabled.value) {
                    loadLocalScenarioStations(loc.province, loc.city)
                }
            } else {
                _detectedLocation.value = "本地电台"
            }
        }
    }

    fun loadLocalScenarioStations(targetProvince: String?, targetCity: String?) {
        // Suffixes are stripped one after another, so "北京市" and "广东省" both reduce to the bare name
        // that the preset lookups match.
        val province = targetProvince
            ?.trim()
            ?.removeSuffix("省")
            ?.removeSuffix("市")
            ?.removeSuffix("自治区")
            ?.removeSuffix("特别行政区")
        val rawCity = targetCity
            ?.trim()
            ?.removeSuffix("市")
            ?.removeSuffix("区")
            ?.removeSuffix("县")
            ?.removeSuffix("地区")
        // The "whole city/province/region" picker placeholders become null, so only the province
        // lookup runs.
        val city = if (rawCity == "全城通用" || rawCity == "全省通用" || rawCity == "全区通用") null else rawCity

        val initialStations = mutableListOf<RadioStation>()
        // City matches go first so they head the playlist. Province matches are added after them,
        // skipping any id already taken from the city.
        if (!city.isNullOrBlank()) {
            initialStations.addAll(PresetsData.findStationsByCity(city))
        }
        if (!province.isNullOrBlank()) {
            val existingIds = initialStations.map { it.id }.toSet()
            initialStations.addAll(
                PresetsData.findStationsByProvince(province).filter { it.id !in existingIds }
            )
        }
        // If neither lookup matches, the national list is used so the scenario never starts empty.
        if (initialStations.isEmpty()) {
            initialStations.addAll(PresetsData.nationalStations)
        }

        val filtered = exclusionManager.filterStations(initialStations)
        // The preset list is shown and played at once. The network lookup below only runs
        // afterwards, so playback never waits on it.
        _playlist.value = filtered
        if (filtered.isNotEmpty()) {
            playStationAtIndex(0)
            updateSavedPlaylistIfMemoryEnabled()
        }

        viewModelScope.launch {
            loadLocalScenarioStationsInBackground(province, city)
        }
    }

    fun startRandomRoaming() {
        viewModelScope.launch {
            _selectedScenario.value = "随机漫游"
            _isSearching.value = true
            
            val unseenLocals = PresetsData.allStations.filter { it.id !in recentRoamingIds }
            val shuffledLocals = unseenLocals.shuffled()
            // When every preset was recently roamed, the curated defaults are used instead.
            val selected = if (shuffledLocals.isNotEmpty()) {
                shuffledLocals.take(20)
            } else {
                // 如果全库耗尽，回退至精选推荐
                PresetsData.defaultStations
            }.toMutableList()
            
            _playlist.value = exclusionManager.filterStations(selected)
            
            // The exclusion filter can empty the list, so playback starts only if something is
            // left.
            if (_playlist.value.isNotEmpty()) {
                playStationAtIndex(0)
            }
            _isSearching.value = false

            appendRandomRoamingBatch()
        }
    }

    fun appendRandomRoamingBatch() {
        viewModelScope.launch {
            val tags = listOf("流行", "rock", "jazz", "民谣", "ambient", "古典", "chill", "classic", "hits", "cpop")
            val tag = tags.random()
            
            // In domestic-only mode the tag is used as a search keyword rather than a tag lookup.
            val result = if (exclusionManager.isDomesticOnly.value) api.searchStations(tag, limit = 40) else api.getStationsByTag(tag, 40)
            // If the request fails, the batch is drawn from presets alone.
            val radioBrowserStations = if (result.isSuccess) exclusionManager.filterStations(result.getOrThrow()) else emptyList()
            val existingIds = _playlist.value.map { it.id }.toSet()
            
            // Candidates skip recently roamed ids and anything already queued. The two sources are
            // shuffled together and capped at 15.
            val mergedCandidates = (PresetsData.allStations.filter { it.id !in recentRoamingIds && it.id !in existingIds } + 
                                    radioBrowserStations.filter { it.id !in recentRoamingIds && it.id !in existingIds })
                                    .shuffled()
                                    .take(15)
            
            if (mergedCandidates.isNotEmpty()) {
                // This only appends to the queue and never changes what is playing.
                _playlist.value = _playlist.value + mergedCandidates
            }
        }
    }
    
    fun playFavoritesPlaylist(startStation: RadioStation? = null) {
        val favs = favoriteStations.value
        if (favs.isNotEmpty()) {
            _selectedScenario.value = "我的收藏"
            // Favorites go into the playlist without passing through the exclusion filter.
            _playlist.value = favs
            
            // 找到指定电台，若无则从头播
            val index = if (startStation != null) {
                val idx = favs.indexOfFirst { it.id == startStation.id }
                if (idx >= 0) idx else 0
            } else {
                0
            }
            playStationAtIndex(index)
        } else {
            // 如果收藏是空的，退回精选
            _selectedScenario.value = "精选推荐"
            _playlist.value = exclusionManager.filterStations(PresetsData.defaultStations)
            playStationAtIndex(0)
        }
    }
}
