package com.belnevio.fm.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val api = RadioBrowserApi()
    val exclusionManager = ExclusionFilterManager(application)
    /**
     * Eagerly starts collecting at once in viewModelScope, so value reads work before any UI
     * subscribes. It reads false until the manager emits.
     */
    val isDomesticOnly: StateFlow<Boolean> = exclusionManager.isDomesticOnly.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _playlist = MutableStateFlow<List<RadioStation>>(emptyList())
    private val _selectedScenario = MutableStateFlow<String>("推荐电台")
    private val _customScenarios = MutableStateFlow<List<CustomScenarioMode>>(emptyList())
    private val _detectedProvince = MutableStateFlow<String>("")
    private val _detectedCity = MutableStateFlow<String>("")
    private val _scenarioStationOverrides = MutableStateFlow<Map<String, List<RadioStation>>>(emptyMap())
    private val _isSearching = MutableStateFlow(false)
    private val _userSelectedProvince = MutableStateFlow<String>("全部")
    private val _userSelectedCity = MutableStateFlow<String>("全部")
    private val _isCustomRegionEnabled = MutableStateFlow<Boolean>(false)

    fun selectScenario(scenario: String) {
        // Strips Unicode "other symbol" and "modifier symbol" characters, such as emoji icons, so
        // a decorated title like an icon plus 交通 still matches the keyword checks below.
        val cleanTitle = scenario.replace(Regex("[\\p{So}\\p{Sk}]"), "").trim()
        // The cleaned title is what observers of the selected scenario see.
        _selectedScenario.value = cleanTitle

        // 剥离图标后快速匹配场景
        if (cleanTitle == "我的收藏" || cleanTitle.contains("收藏")) {
            // This check runs before custom scenarios, so any title containing 收藏 opens favorites
            // even if a custom scenario has that title.
            playFavoritesPlaylist()
            return
        }

        // 1. 检查自定义场景
        val customMatch = _customScenarios.value.find {
            val customClean = it.title.replace(Regex("[\\p{So}\\p{Sk}]"), "").trim()
            // Compares the cleaned title, then the raw argument against both id and title, so a
            // caller may pass either a scenario id or its exact display title.
            customClean == cleanTitle || it.id == scenario || it.title == scenario
        }
        if (customMatch != null) {
            // Stored stations are used only if some survive the exclusion filter; an empty or
            // fully excluded list falls through to a keyword search.
            if (customMatch.stations.isNotEmpty()) {
                val filtered = exclusionManager.filterStations(customMatch.stations)
                if (filtered.isNotEmpty()) {
                    _playlist.value = filtered
                    playStationAtIndex(0)
                    return
                }
            }
            // The search runs in viewModelScope and is cancelled when the ViewModel is cleared.
            viewModelScope.launch {
                _isSearching.value = true
                // A blank query falls back to the scenario title, so the search always has a term.
                val searchQuery = customMatch.query.takeIf { it.isNotBlank() } ?: customMatch.title
                // 关键字匹配电台
                val localStations = PresetsData.findStationsByKeyword(searchQuery.trim())
                val filteredLocal = exclusionManager.filterStations(localStations)
                if (filteredLocal.isNotEmpty()) {
                    _playlist.value = filteredLocal
                    playStationAtIndex(0)
                }
                
                val domestic = exclusionManager.isDomesticOnly.value
                val res = api.searchStations(searchQuery.trim(), domestic, 60)
                if (res.isSuccess) {
                    val filteredApi = exclusionManager.filterStations(res.getOrThrow())
                    // Local results come first and distinctBy keeps the first copy of each id, so
                    // the station already playing at index 0 keeps its place.
                    val combined = (filteredLocal + filteredApi).distinctBy { it.id }
                    if (combined.isNotEmpty()) {
                        _playlist.value = combined
                        updateSavedPlaylistIfMemoryEnabled()
                        // Playback is started here only if the local step found nothing, so a
                        // station already started from presets is not restarted.
                        if (filteredLocal.isEmpty()) {
                            playStationAtIndex(0)
                        }
                    }
                }
                _isSearching.value = false
            }
            // Return so the built-in scenario branches below do not also run for a custom match.
            return
        }

        // 2. 检查场景专属电台覆盖
        val override = _scenarioStationOverrides.value[cleanTitle]
        if (!override.isNullOrEmpty()) {
            val filteredOverride = exclusionManager.filterStations(override)
            if (filteredOverride.isNotEmpty()) {
                _playlist.value = filteredOverride
                playStationAtIndex(0)
                return
            }
        }

        // 3. 检查内置场景
        when {
            // 随机漫游场景
            cleanTitle.contains("随机漫游") || cleanTitle == "每日发现" -> {
                startRandomRoaming()
            }
            // Branches are tested in order and the first match wins: a title containing both 交通
            // and 通勤 lands here, and one containing 新闻 and 摇滚 goes to the news branch.
            cleanTitle.contains("路况") || cleanTitle.contains("交通") -> {
                // 交通场景：先播内置预设，再补充搜索到的交通类电台
                _playlist.value = exclusionManager.filterStations(PresetsData.trafficStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("交通", domestic, 40)
                    if (res.isSuccess) {
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            // Name and tags are joined and lowercased so English tags match in any
                            // case; the Chinese keywords are unaffected by lowercasing.
                            val s = (it.name + " " + it.tags).lowercase()
                            s.contains("交通") || s.contains("路况") || s.contains("traffic")
                        }
                        if (extra.isNotEmpty()) {
                            // Reads the playlist as it is when the search returns and appends only
                            // ids not already present, so existing order and the current index
                            // stay unchanged.
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("潮流通勤") || cleanTitle.contains("通勤") -> {
                // 通勤场景：内置预设，再补充流行电台（排除新闻、助眠、交通类）
                _playlist.value = exclusionManager.filterStations(PresetsData.commuteStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("流行", domestic, 40)
                    if (res.isSuccess) {
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
                            // Commute extras drop traffic stations as well, so they stay distinct
                            // from the traffic scenario above.
                            !s.contains("新闻") && !s.contains("news") && !s.contains("助眠") && !s.contains("交通") && !s.contains("路况")
                        }
                        if (extra.isNotEmpty()) {
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("晚间助眠") || cleanTitle.contains("助眠") -> {
                // 助眠场景：内置预设，再补充轻音乐电台
                _playlist.value = exclusionManager.filterStations(PresetsData.sleepStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("轻音乐", domestic, 40)
                    if (res.isSuccess) {
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
                            !s.contains("新闻") && !s.contains("news") && !s.contains("rock") && !s.contains("戏曲") && !s.contains("京剧") && !s.contains("talk")
                        }
                        if (extra.isNotEmpty()) {
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("咖啡专注") || cleanTitle.contains("专注") -> {
                // 专注场景：内置预设，再补充爵士电台
                _playlist.value = exclusionManager.filterStations(PresetsData.focusStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    // Focus extras come by tag, with no domestic-only flag.
                    val res = api.getStationsByTag("jazz", 40)
                    if (res.isSuccess) {
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
                            !s.contains("新闻") && !s.contains("news") && !s.contains("talk")
                        }
                        if (extra.isNotEmpty()) {
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("资讯谈话") || cleanTitle.contains("实时新闻") || cleanTitle.contains("新闻") -> {
                _playlist.value = exclusionManager.filterStations(PresetsData.newsStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("新闻", domestic, 40)
                    if (res.isSuccess) {
                        // News results are appended with only the exclusion filter, with no
                        // keyword screening.
                        val extra = exclusionManager.filterStations(res.getOrThrow())
                        if (extra.isNotEmpty()) {
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("摇滚") -> {
                _playlist.value = exclusionManager.filterStations(PresetsData.rockStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    // 摇滚搜索不限国内，使用默认地区参数
                    val res = api.searchStations("rock", pageSize = 40)
                    if (res.isSuccess) {
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
                            !s.contains("新闻") && !s.contains("news") && !s.contains("talk") && !s.contains("助眠") && !s.contains("ambient")
                        }
                        if (extra.isNotEmpty()) {
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("经典") -> {
                _playlist.value = exclusionManager.filterStations(PresetsData.classicStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("经典", domestic, 40)
                    if (res.isSuccess) {
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
                            !s.contains("新闻") && !s.contains("news")
                        }
                        if (extra.isNotEmpty()) {
                            val current = _playlist.value
                            val existingIds = current.map { it.id }.toSet()
                            val newItems = extra.filterNot { it.id in existingIds }
                            _playlist.value = current + newItems
                            updateSavedPlaylistIfMemoryEnabled()
                        }
                    }
                }
            }
            cleanTitle.contains("环球") -> {
                // The world scenario uses presets only and adds nothing from the network.
                _playlist.value = exclusionManager.filterStations(PresetsData.worldStations)
                playStationAtIndex(0)
            }
            cleanTitle.contains("本地") -> {
                // 按自定义地区或检测到的省市加载本地电台
                val targetProv = if (_isCustomRegionEnabled.value) _userSelectedProvince.value else _detectedProvince.value
                val targetCity = if (_isCustomRegionEnabled.value) _userSelectedCity.value else _detectedCity.value
                loadLocalScenarioStations(targetProv, targetCity)
            }
            else -> {
                // Catch-all for any unmatched title, including the initial 推荐电台.
                _playlist.value = exclusionManager.filterStations(PresetsData.featuredStations)
                playStationAtIndex(0)
                // 默认推荐电台，并扩充国内电台
                expandPlaylistWithChinaStations()
            }
        }
    }

}
