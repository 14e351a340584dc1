package com.belnevio.fm.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = RadioBrowserApi()

    val isDomesticOnly = exclusionManager.isDomesticOnly

    // 探索页电台列表
    private val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())

    // 是否正在搜索
    private val _isSearching = MutableStateFlow(false)

    // 缓存映射表：Tag -> 电台列表
    private val exploreStationCache = java.util.concurrent.ConcurrentHashMap<String, List<RadioStation>>()

    // 雷达搜索词
    private val _radarSearchQuery = MutableStateFlow("")

    // 当前探索标签
    private val _currentExploreTag = MutableStateFlow("")

    fun searchOnline(query: String) {
        // A blank query changes no state.
        if (query.isBlank()) return
        viewModelScope.launch {
            _isSearching.value = true
            val result = api.searchStationsWithTerms(listOf(query), exclusionManager.isDomesticOnly.value, limit = 80)
            if (result.isSuccess) {
                // Search results are not cached. A failure keeps the previous list and only clears
                // the loading flag.
                _exploreStations.value = exclusionManager.filterStations(result.getOrThrow())
            }
            _isSearching.value = false
        }
    }

    fun openTagExplore(tagQuery: String) {
        _radarSearchQuery.value = tagQuery
        _currentExploreTag.value = tagQuery
        searchOnline(tagQuery)   // 直接触发
    }

    fun clearRadarQuery() {
        _radarSearchQuery.value = ""
    }

    /**
     * 按精准的 API Tag 查询电台 (非搜索词)
     */
    fun fetchTagStations(tag: String) {
        viewModelScope.launch {
            // Empty lists are treated as misses, so an empty result is always fetched again.
            val cached = exploreStationCache[tag]
            if (!cached.isNullOrEmpty()) {
                _exploreStations.value = cached
                _isSearching.value = false
                return@launch
            }
            _isSearching.value = true
            
            // 1. 首先从预设库中按关键字查找
            var localDisplay = com.belnevio.fm.data.local.PresetsData.findStationsByKeyword(tag)
            localDisplay = exclusionManager.filterStations(localDisplay)
            // Presets are shown at once but cached only after a successful network fetch. On
            // failure they stay on screen uncached.
            if (localDisplay.isNotEmpty()) {
                _exploreStations.value = localDisplay
                _isSearching.value = false
            }

            // 2. 然后网络获取覆盖
            val result = api.getStationsByTag(tag, totalLimit = 100)
            if (result.isSuccess) {
                val rawFetch = result.getOrThrow()
                val fetched = exclusionManager.filterStations(rawFetch)
                // Presets go first, so distinctBy keeps the preset entry whenever an id also comes
                // from the network.
                val combined = (localDisplay + fetched).distinctBy { it.id }
                
                // An empty or failed fetch leaves the current list as it is.
                if (combined.isNotEmpty()) {
                    _exploreStations.value = combined
                    exploreStationCache[tag] = combined
                }
            }
            _isSearching.value = false
        }
    }

    /**
     * 处理带 searchTerms 结构的探索标签
     */
    fun searchByRealTag(tagItem: com.belnevio.fm.data.model.RealExploreTagItem) {
        viewModelScope.launch {
            _currentExploreTag.value = tagItem.title
            val queryText = tagItem.title
            _radarSearchQuery.value = queryText
            
            // 缓存
            val cached = exploreStationCache[tagItem.title]
            if (!cached.isNullOrEmpty()) {
                _exploreStations.value = cached
                _isSearching.value = false
                return@launch
            }
            
            // 省份标签走省份查询
            if (tagItem.isProvince()) {
                fetchProvinceStations(tagItem.title)
                return@launch
            }
            // 国家 Tag 改走 Country API
            if (tagItem.isCountry()) {
                // 优先使用第一个搜索词作为国名
                val strictQueryName = tagItem.searchTerms.firstOrNull() ?: tagItem.title
                fetchCountryStations(strictQueryName)
                return@launch
            }

            // 拦截全国精选
            if (tagItem.title == "全国精选") {
                loadExploreInitial()
                return@launch
            }
            
            // 1. 离线预设预取
            var localDisplay = com.belnevio.fm.data.local.PresetsData.findStationsByKeywords(tagItem.searchTerms)
            localDisplay = exclusionManager.filterStations(localDisplay)
            
            // 合并专属源命中
            val matchedDedicated = com.belnevio.fm.data.local.DedicatedSourceManager.searchCachedDedicatedStations(tagItem.searchTerms)
            if (matchedDedicated.isNotEmpty()) {
                localDisplay = com.belnevio.fm.data.local.DedicatedSourceManager.mergeWithDedicatedStations(localDisplay, matchedDedicated)
            }
            
            if (localDisplay.isNotEmpty()) {
                _exploreStations.value = localDisplay
                // The local result is cached before the network call, so a repeat call made
                // meanwhile returns only local stations.
                exploreStationCache[tagItem.title] = localDisplay
                _isSearching.value = false

            } else {
                // The loading flag is raised only when nothing local could be shown.
                _isSearching.value = true
            }
            
            // 纯专属源模式不走公网
            if (com.belnevio.fm.data.local.DedicatedSourceManager.currentSourceMode == com.belnevio.fm.data.model.StreamSourceMode.DEDICATED_ONLY) {
                _isSearching.value = false
                return@launch
            }
            
            // 2. 网络 API 搜索
            val durationMax = exclusionManager.isDomesticOnly.value
            // The domestic-only flag is passed through this variable unchanged.
            val result = api.searchStationsWithTerms(tagItem.searchTerms, durationMax, limit = 80)
            
            if (result.isSuccess) {
                val apiResults = result.getOrThrow()
                val filterApiResults = exclusionManager.filterStations(apiResults)
                var combined = (localDisplay + filterApiResults).distinctBy { it.id }
                
                // 合并专属源
                var finalCombined = combined
                if (matchedDedicated.isNotEmpty()) {
                    // Dedicated matches are merged again because combined was rebuilt from the API
                    // results.
                    finalCombined = com.belnevio.fm.data.local.DedicatedSourceManager.mergeWithDedicatedStations(combined, matchedDedicated)
                }

                if (finalCombined.isNotEmpty()) {
                    _exploreStations.value = finalCombined
                    exploreStationCache[tagItem.title] = finalCombined
                }
            }
            _isSearching.value = false
        }
    }

    /**
     * 直接按国家查询电台
     */
    fun fetchCountryStations(country: String) {
        viewModelScope.launch {
            val cached = exploreStationCache[country]
            if (!cached.isNullOrEmpty()) {
                _exploreStations.value = cached
                _isSearching.value = false
                return@launch
            }

            _isSearching.value = true
            
            val result = api.getStationsByCountry(country, limit = 100)
            if (result.isSuccess) {
                val rawList = result.getOrThrow()
                val filterApiResults = exclusionManager.filterStations(rawList)
                
                // Unlike the other paths, an empty filtered result replaces the list here and is
                // cached. The cache check still refetches it.
                _exploreStations.value = filterApiResults
                exploreStationCache[country] = filterApiResults
            }
            _isSearching.value = false
        }
    }
}
