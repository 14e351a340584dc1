package com.belnevio.fm.ui.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.RadioStation
import kotlinx.coroutines.flow.MutableStateFlow

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val favoritesRepo: FavoritesRepository
    private val exclusionManager: ExclusionFilterManager
    private val _playlist: MutableStateFlow<List<RadioStation>>
    private val _currentIndex: MutableStateFlow<Int>
    private val _selectedScenario: MutableStateFlow<String>
    private val _customScenarios: MutableStateFlow<List<CustomScenarioMode>>
    private val _deletedDefaultScenarios: MutableStateFlow<Set<String>>
    private val _detectedProvince: MutableStateFlow<String?>
    private val _detectedCity: MutableStateFlow<String?>
    private val prefs: SharedPreferences
    private val _userSelectedProvince: MutableStateFlow<String?>
    private val _userSelectedCity: MutableStateFlow<String?>
    private val _isCustomRegionEnabled: MutableStateFlow<Boolean>
    private val _scenarioStationOverrides: MutableStateFlow<Map<String, List<RadioStation>>>

    fun addStationToScenario(scenarioName: String, station: RadioStation) {
        // Strip emoji and symbol characters so names match regardless of decoration
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()

        // Any name containing "收藏" is routed to favorites, and the early return keeps it from
        // creating an override.
        if (cleanName == "我的收藏" || cleanName.contains("收藏")) {
            if (!favoritesRepo.isFavorite(station.id)) {
                favoritesRepo.toggleFavorite(station)
            }
            if (_selectedScenario.value.contains("收藏")) {
                _playlist.value = favoritesRepo.favoriteStations.value
            }
            return
        }

        val customIndex = _customScenarios.value.indexOfFirst { 
            it.title.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim() == cleanName || it.id == scenarioName
        }
        
        if (customIndex >= 0) {
            // Work on a copy: a StateFlow emits only when the new value is unequal to the old one,
            // so mutating the held list in place would not notify collectors.
            val modes = _customScenarios.value.toMutableList()
            val scenario = modes[customIndex]
            val newStations = scenario.stations.toMutableList()
            // Remove before inserting so a station already present moves to the top instead of
            // appearing twice.
            newStations.removeAll { it.id == station.id }
            newStations.add(0, station)
            modes[customIndex] = scenario.copy(stations = newStations)
            _customScenarios.value = modes
            saveCustomScenariosToPrefs()
            
            if (_selectedScenario.value == scenario.title || _selectedScenario.value == cleanName) {
                _playlist.value = newStations
                updateSavedPlaylistIfMemoryEnabled()
            }
        } else {
            val currentOverrides = _scenarioStationOverrides.value.toMutableMap()
            // A stored override wins over the preset list; the first edit of a built-in scenario
            // copies its preset stations into an override.
            val baseStations = currentOverrides[cleanName] ?: getBaseStationsForScenario(cleanName)
            val newStations = baseStations.toMutableList()
            newStations.removeAll { it.id == station.id }
            newStations.add(0, station)
            
            currentOverrides[cleanName] = newStations
            _scenarioStationOverrides.value = currentOverrides
            saveScenarioStationOverridesToPrefs()
            
            if (_selectedScenario.value == cleanName) {
                _playlist.value = newStations
                updateSavedPlaylistIfMemoryEnabled()
            }
        }

        // Adding to any scenario also marks the station as a favorite; the isFavorite check keeps
        // toggleFavorite from unmarking it.
        if (!favoritesRepo.isFavorite(station.id)) {
            favoritesRepo.toggleFavorite(station)
        }
    }

    fun removeStationFromScenario(scenarioName: String, stationId: String) {
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()

        if (cleanName == "我的收藏" || cleanName.contains("收藏")) {
            favoritesRepo.removeFavorite(stationId)
            if (_selectedScenario.value.contains("收藏")) {
                _playlist.value = favoritesRepo.favoriteStations.value
                if (_playlist.value.isNotEmpty()) {
                    // Clamps the index after removal, e.g. index 3 in a list now of size 3 becomes
                    // 2. On an empty playlist the index is left as is.
                    _currentIndex.value = _currentIndex.value.coerceIn(0, (_playlist.value.size - 1).coerceAtLeast(0))
                }
            }
            return
        }

        val customIndex = _customScenarios.value.indexOfFirst { 
            it.title.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim() == cleanName || it.id == scenarioName
        }
        
        if (customIndex >= 0) {
            val modes = _customScenarios.value.toMutableList()
            val scenario = modes[customIndex]
            val newStations = scenario.stations.filter { it.id != stationId }
            modes[customIndex] = scenario.copy(stations = newStations)
            _customScenarios.value = modes
            saveCustomScenariosToPrefs()
            
            if (_selectedScenario.value == scenario.title || _selectedScenario.value == cleanName) {
                // Filters the live playlist rather than using newStations, so the on-screen order
                // is kept.
                val updatedPlaylist = _playlist.value.filter { it.id != stationId }
                _playlist.value = updatedPlaylist
                if (updatedPlaylist.isNotEmpty()) {
                    _currentIndex.value = _currentIndex.value.coerceIn(0, (updatedPlaylist.size - 1).coerceAtLeast(0))
                }
                updateSavedPlaylistIfMemoryEnabled()
            }
        } else {
            val currentOverrides = _scenarioStationOverrides.value.toMutableMap()
            val baseStations = currentOverrides[cleanName] ?: getBaseStationsForScenario(cleanName)
            val newStations = baseStations.filter { it.id != stationId }
            
            currentOverrides[cleanName] = newStations
            _scenarioStationOverrides.value = currentOverrides
            saveScenarioStationOverridesToPrefs()
            
            if (_selectedScenario.value == cleanName) {
                val updatedPlaylist = _playlist.value.filter { it.id != stationId }
                _playlist.value = updatedPlaylist
                if (updatedPlaylist.isNotEmpty()) {
                    _currentIndex.value = _currentIndex.value.coerceIn(0, (updatedPlaylist.size - 1).coerceAtLeast(0))
                }
                updateSavedPlaylistIfMemoryEnabled()
            }
        }
    }

    fun moveStationInScenario(scenarioName: String, fromIndex: Int, toIndex: Int) {
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()
        val updatedPlaylist = _playlist.value.toMutableList()
        // Out-of-range indices or a no-op move change nothing, and nothing is saved.
        if (fromIndex in updatedPlaylist.indices && toIndex in updatedPlaylist.indices && fromIndex != toIndex) {
            val item = updatedPlaylist.removeAt(fromIndex)
            updatedPlaylist.add(toIndex, item)
            _playlist.value = updatedPlaylist
            
            val current = _currentIndex.value
            // Keeps the same station playing after the move. Moving from 1 to 3 with current 2
            // shifts current to 1; with current 1 it follows the item to 3; moving from 3 to 1
            // with current 2 shifts it to 3.
            _currentIndex.value = when {
                current == fromIndex -> toIndex
                fromIndex < toIndex && current in (fromIndex + 1)..toIndex -> current - 1
                fromIndex > toIndex && current in toIndex until fromIndex -> current + 1
                else -> current
            }
            
            // Matched only by cleaned title, not by id; with no match the reordered list is stored
            // as an override under the cleaned name.
            val customIndex = _customScenarios.value.indexOfFirst {
                it.title.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim() == cleanName
            }
            
            if (customIndex >= 0) {
                val modes = _customScenarios.value.toMutableList()
                // The whole reordered playlist becomes the scenario's stored list, so this assumes
                // the playlist currently shows this scenario.
                modes[customIndex] = modes[customIndex].copy(stations = updatedPlaylist)
                _customScenarios.value = modes
                saveCustomScenariosToPrefs()
            } else {
                val currentOverrides = _scenarioStationOverrides.value.toMutableMap()
                currentOverrides[cleanName] = updatedPlaylist
                _scenarioStationOverrides.value = currentOverrides
                saveScenarioStationOverridesToPrefs()
            }
            updateSavedPlaylistIfMemoryEnabled()
        }
    }

    fun deleteDefaultScenario(key: String) {
        // Copied so the StateFlow sees a new value; the same copy is persisted.
        val currentSet = _deletedDefaultScenarios.value.toMutableSet()
        currentSet.add(key)
        _deletedDefaultScenarios.value = currentSet
        prefs.edit().putStringSet("deleted_default_scenarios", currentSet).apply()
    }

    fun restoreDefaultScenarios() {
        _deletedDefaultScenarios.value = emptySet()
        // Removing the key restores every deleted default scenario at once.
        prefs.edit().remove("deleted_default_scenarios").apply()
    }

    /**
     * First match wins, so a name containing both "交通" and "新闻" gets the traffic list. Names
     * matching nothing get the featured list.
     */
    fun getBaseStationsForScenario(cleanName: String): List<RadioStation> {
        return when {
            cleanName.contains("交通") || cleanName.contains("路况") -> PresetsData.trafficStations
            cleanName.contains("通勤") -> PresetsData.commuteStations
            cleanName.contains("助眠") -> PresetsData.sleepStations
            cleanName.contains("专注") -> PresetsData.focusStations
            cleanName.contains("新闻") -> PresetsData.newsStations
            cleanName.contains("摇滚") -> PresetsData.rockStations
            cleanName.contains("经典") -> PresetsData.classicStations
            cleanName.contains("本地") -> {
                // With a custom region enabled the user's choice is used even when null; it does
                // not fall back to the detected region.
                val province = if (_isCustomRegionEnabled.value) _userSelectedProvince.value else _detectedProvince.value
                val city = if (_isCustomRegionEnabled.value) _userSelectedCity.value else _detectedCity.value
                
                // City stations first, then province stations not already listed, else national ones
                val localStations = mutableListOf<RadioStation>()
                if (!city.isNullOrBlank()) {
                    val cityStations = PresetsData.findStationsByCity(city)
                    localStations.addAll(cityStations)
                }
                if (!province.isNullOrBlank()) {
                    // Province stations already added from the city list are skipped by id.
                    val existingIds = localStations.map { it.id }.toSet()
                    val provinceStations = PresetsData.findStationsByProvince(province).filter { !existingIds.contains(it.id) }
                    localStations.addAll(provinceStations)
                }
                // National stations only when neither city nor province produced any station.
                if (localStations.isEmpty()) {
                    localStations.addAll(PresetsData.nationalStations)
                }
                localStations
            }
            else -> PresetsData.featuredStations
        }
    }

    /**
     * Returns custom scenario titles, override keys (cleaned names) and "我的收藏" for favorites, for
     * any scenario holding the station.
     */
    fun getScenariosContainingStation(stationId: String): Set<String> {
        val set = mutableSetOf<String>()
        for (scenario in _customScenarios.value) {
            if (scenario.stations.any { it.id == stationId }) {
                set.add(scenario.title)
            }
        }
        for ((cleanName, stations) in _scenarioStationOverrides.value) {
            if (stations.any { it.id == stationId }) {
                set.add(cleanName)
            }
        }
        if (favoritesRepo.isFavorite(stationId)) {
            set.add("我的收藏")
        }
        return set
    }

    /**
     * Returns true when the station was added, false when removed.
     */
    fun toggleStationInScenario(scenarioName: String, station: RadioStation): Boolean {
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()
        val activeScenarios = getScenariosContainingStation(station.id)
        
        return if (activeScenarios.contains(cleanName)) {
            removeStationFromScenario(cleanName, station.id)
            false
        } else {
            addStationToScenario(cleanName, station)
            true
        }
    }

    fun removeFavorite(stationId: String) {
        favoritesRepo.removeFavorite(stationId)
    }

    fun pinFavorite(stationId: String) {
        favoritesRepo.pinFavorite(stationId)
    }

    /**
     * If filtering leaves the playlist empty, it is refilled from the filtered default stations,
     * which can themselves be empty. The current index is not adjusted here.
     */
    fun setDomesticOnly(enabled: Boolean) {
        exclusionManager.setDomesticOnly(enabled)
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    fun blockStation(station: RadioStation) {
        exclusionManager.blockStation(station)
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    fun blockStationByName(name: String) {
        exclusionManager.blockStationByName(name)
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    fun unblockStation(stationId: String) {
        exclusionManager.unblockStation(stationId)
    }

    fun clearAllBlockedStations() {
        exclusionManager.clearAllBlockedStations()
    }

    fun blockTag(tag: String) {
        exclusionManager.blockTag(tag)
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    fun unblockTag(tag: String) {
        exclusionManager.unblockTag(tag)
    }

}
