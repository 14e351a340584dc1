package com.belnevio.fm.ui.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.player.DragonRadioPlayer
import com.belnevio.fm.player.LocalRecordingPlayer
import com.belnevio.fm.player.MusicRecognitionManager
import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.player.RecorderManager
import com.belnevio.fm.player.SleepTimerManager
import com.belnevio.fm.ui.theme.ThemePreset
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Every lateinit property must be assigned before any method here runs. Reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var player: DragonRadioPlayer
        private set
    lateinit var favoritesRepo: FavoritesRepository
        private set
    lateinit var recorderManager: RecorderManager
        private set
    lateinit var recognitionManager: MusicRecognitionManager
        private set
    lateinit var sleepTimer: SleepTimerManager
        private set

    // 全局本地录音播放器
    lateinit var localRecordingPlayer: LocalRecordingPlayer
        private set

    private lateinit var api: RadioBrowserApi

    // 全局排除过滤器管理
    lateinit var exclusionManager: ExclusionFilterManager
        private set

    private lateinit var json: Json

    // --- 核心播放与列表状态 ---
    lateinit var playerState: StateFlow<PlayerState>
        private set
    lateinit var favoriteIds: StateFlow<Set<String>>
        private set
    lateinit var favoriteStations: StateFlow<List<RadioStation>>
        private set
    lateinit var historyList: StateFlow<List<RadioStation>>
        private set
    lateinit var historyStations: StateFlow<List<RadioStation>>
        private set
    lateinit var customStations: StateFlow<List<RadioStation>>
        private set
    lateinit var recordedFiles: StateFlow<List<RecordedFile>>
        private set
    lateinit var playingRecordedFile: StateFlow<RecordedFile?>
        private set

    // 全局本地录音独立播放状态属性
    lateinit var isLocalRecordingPlaying: StateFlow<Boolean>
        private set
    lateinit var localRecordingPositionMs: StateFlow<Long>
        private set
    lateinit var localRecordingDurationMs: StateFlow<Long>
        private set
    lateinit var localRecordingSpeed: StateFlow<Float>
        private set

    // --- 识歌状态 ---
    lateinit var recognitionState: StateFlow<RecognitionState>
        private set
    lateinit var recognitionHistory: StateFlow<List<RecognizedSong>>
        private set
    lateinit var showRecognitionDialog: StateFlow<Boolean>
        private set
    lateinit var currentRecognitionMode: StateFlow<RecognitionMode>
        private set

    // --- 全局电台隐藏过滤属性 ---
    lateinit var isDomesticOnly: StateFlow<Boolean>
        private set
    lateinit var blockedStations: StateFlow<Map<String, String>>
        private set
    lateinit var blockedTags: StateFlow<Set<String>>
        private set

    lateinit var isRecording: StateFlow<Boolean>
        private set
    lateinit var recordingDurationSec: StateFlow<Int>
        private set
    
    lateinit var sleepTimerSeconds: StateFlow<Int>
        private set
    lateinit var selectedSleepMinutes: StateFlow<Int>
        private set
    
    internal lateinit var _playlist: MutableStateFlow<List<RadioStation>>
    lateinit var playlist: StateFlow<List<RadioStation>>
        private set

    private lateinit var _currentIndex: MutableStateFlow<Int>
    lateinit var currentIndex: StateFlow<Int>
        private set

    // --- 场景模式与地理感知 ---
    private lateinit var _selectedScenario: MutableStateFlow<String>
    lateinit var selectedScenario: StateFlow<String>
        private set

    lateinit var customScenarios: StateFlow<List<CustomScenarioMode>>
        private set

    // --- 已删除默认场景id存储 ---
    lateinit var deletedDefaultScenarios: StateFlow<Set<String>>
        private set

    private lateinit var _detectedLocation: MutableStateFlow<String>
    lateinit var detectedLocation: StateFlow<String>
        private set

    lateinit var detectedProvince: StateFlow<String>
        private set

    lateinit var detectedCity: StateFlow<String>
        private set

    lateinit var isSleepModeActive: StateFlow<Boolean>
        private set

    // --- 雷达搜索、测速、扫描全域独立状态 ---
    lateinit var exploreStations: StateFlow<List<RadioStation>>
        private set
    lateinit var radarSearchQuery: StateFlow<String>
        private set
    lateinit var isSearching: StateFlow<Boolean>
        private set
    /**
     * Explore results are cached here, keyed by string. The cache is cleared by clearExploreCache
     * and whenever the stream source mode changes.
     */
    internal lateinit var exploreStationCache: ConcurrentHashMap<String, List<RadioStation>>
    private lateinit var _currentExploreTag: MutableStateFlow<String>
    lateinit var currentExploreTag: StateFlow<String>
        private set
    private lateinit var _currentExploreGroupIndex: MutableStateFlow<Int>
    lateinit var currentExploreGroupIndex: StateFlow<Int>
        private set
    lateinit var latencies: StateFlow<Map<String, Long>>
        private set
    lateinit var isSpeedTesting: StateFlow<Boolean>
        private set
    lateinit var isSortByLatency: StateFlow<Boolean>
        private set

    // --- SharedPreferences ---
    private lateinit var prefs: SharedPreferences

    // --- 多主题与源管理 ---
    private lateinit var _currentTheme: MutableStateFlow<ThemePreset>
    lateinit var currentTheme: StateFlow<ThemePreset>
        private set

    // --- 电台数据源切换下钻状态 ---
    private lateinit var _streamSourceMode: MutableStateFlow<StreamSourceMode>
    lateinit var streamSourceMode: StateFlow<StreamSourceMode>
        private set

    // --- 用户手动指定地区持久化状态 ---
    internal lateinit var _userSelectedProvince: MutableStateFlow<String?>
    lateinit var userSelectedProvince: StateFlow<String?>
        private set

    private lateinit var _userSelectedCity: MutableStateFlow<String?>
    lateinit var userSelectedCity: StateFlow<String?>
        private set

    private lateinit var _isCustomRegionEnabled: MutableStateFlow<Boolean>
    lateinit var isCustomRegionEnabled: StateFlow<Boolean>
        private set

    private lateinit var _isFastBuffer: MutableStateFlow<Boolean>
    lateinit var isFastBuffer: StateFlow<Boolean>
        private set

    private lateinit var _isAutoPlayOnLaunch: MutableStateFlow<Boolean>
    lateinit var isAutoPlayOnLaunch: StateFlow<Boolean>
        private set

    private lateinit var _fontScale: MutableStateFlow<Float>
    lateinit var fontScale: StateFlow<Float>
        private set

    private lateinit var _isPlaybackMemoryEnabled: MutableStateFlow<Boolean>
    lateinit var isPlaybackMemoryEnabled: StateFlow<Boolean>
        private set

    fun setExploreTag(tag: String) {
        _currentExploreTag.value = tag
    }

    fun setExploreGroupIndex(index: Int) {
        _currentExploreGroupIndex.value = index
    }

    fun clearExploreCache() {
        exploreStationCache.clear()
    }

    /**
     * 更改主题
     */
    fun setTheme(theme: ThemePreset) {
        _currentTheme.value = theme
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString("saved_theme_id", theme.id).apply()
    }

    /**
     * 切换电台数据源切换模式：彻底清理旧缓存，并平滑重载当前分类数据
     */
    fun setStreamSourceMode(mode: StreamSourceMode) {
        _streamSourceMode.value = mode
        prefs.edit().putString("pref_stream_source_mode", mode.code).apply()

        // All three caches are cleared before the reload, so the explore list and the scenario are
        // fetched again under the new source rather than served from entries of the previous one.
        DedicatedSourceManager.setCurrentSourceMode(mode)
        api.clearCache()
        DedicatedSourceManager.clearCache()
        exploreStationCache.clear()
        
        loadExploreInitial(true)
        // Re-selecting the current scenario reloads its stations under the new source.
        selectScenario(selectedScenario.value)
    }

    // --- 用户手动指定地区 ---
    fun setUserRegion(province: String, city: String) {
        _userSelectedProvince.value = province
        _userSelectedCity.value = city
        _isCustomRegionEnabled.value = true
        prefs.edit()
            .putString("saved_user_province", province)
            .putString("saved_user_city", city)
            .putBoolean("saved_user_custom_region", true)
            .apply()
        
        // 同步更新detectedLocation以供UI展示
        val display = if (city.isBlank() || city == "全城通用" || city == "全省通用" || city == "全区通用") province else "$province · $city"
        // A blank city, or one of the three catch-all city values, shows only the province.
        // Otherwise the label reads "province · city".
        _detectedLocation.value = "本地 ($display)"
        
        // 若当前为本地场景，重新抓取当地电台
        if (_selectedScenario.value.contains("本地")) {
             // This is a substring match, so any scenario id containing that word triggers a
             // reload for the new region.
             loadLocalScenarioStations(province, city)
        }
    }

    // --- 重置为自动定位 ---
    fun resetToAutoLocation() {
        // The in-memory override and its stored keys are cleared before detection runs again. The
        // custom-region flag is stored as false rather than removed.
        _userSelectedProvince.value = null
        _userSelectedCity.value = null
        _isCustomRegionEnabled.value = false
        prefs.edit()
            .remove("saved_user_province")
            .remove("saved_user_city")
            .putBoolean("saved_user_custom_region", false)
            .apply()
            
        // 重新执行自动探测
        detectLocalLocation()
    }

    // --- 切换快速缓冲 ---
    fun setFastBuffer(enabled: Boolean) {
        _isFastBuffer.value = enabled
        prefs.edit().putBoolean("pref_fast_buffer", enabled).apply()
    }

    // --- 启动应用时自动播放 ---
    fun setAutoPlayOnLaunch(enabled: Boolean) {
        _isAutoPlayOnLaunch.value = enabled
        prefs.edit().putBoolean("pref_auto_play_on_launch", enabled).apply()
    }

    fun setFontScale(scale: Float) {
        // Out-of-range input is clamped rather than rejected, and the clamped value is what gets
        // persisted. For example, 2.0 becomes 1.30 and 0.5 becomes 0.85.
        val safe = scale.coerceIn(0.85f, 1.30f)
        _fontScale.value = safe
        prefs.edit().putFloat("pref_font_scale", safe).apply()
    }

    // --- 播放记忆：开关切换（关闭时立即清除所有存储的记忆数据）---
    fun setPlaybackMemoryEnabled(enabled: Boolean) {
        // The flag is set first because savePlaybackMemory in the else branch returns at once
        // while the flag is still false.
        _isPlaybackMemoryEnabled.value = enabled
        prefs.edit().putBoolean("pref_playback_memory", enabled).apply()
        if (!enabled) {
            // 关闭记忆：立即清除所有存储的上次播放数据
            prefs.edit()
                .remove("saved_last_station")
                .remove("saved_last_scenario")
                .remove("saved_last_playlist")
                .remove("saved_last_index")
                .apply()
        } else {
            // 重新打开时，立即写入当前播放状态作为新快照
            val list = _playlist.value
            val idx = _currentIndex.value
            // With an empty playlist or an out-of-range index, no snapshot is written.
            if (idx in list.indices) savePlaybackMemory(list[idx], _selectedScenario.value, list, idx)
        }
    }

    // --- 播放记忆：内部静默保存（仅在memoryEnabled时执行）---
    private fun savePlaybackMemory(station: RadioStation, scenario: String, playlist: List<RadioStation>, index: Int) {
        // While memory is off, nothing is written, so the keys removed on disable stay absent.
        if (!_isPlaybackMemoryEnabled.value) return
        // Encoding and the prefs write run on the IO dispatcher. Any exception, for example from
        // serialization, is dropped and the previous snapshot stays in place.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jsonApi = json
                val stationStr = jsonApi.encodeToString(RadioStation.serializer(), station)
                // Only the first 120 stations are serialized, so a longer playlist is truncated in
                // the saved snapshot.
                val playlistStr = jsonApi.encodeToString(ListSerializer(RadioStation.serializer()), playlist.take(120))
                prefs.edit()
                    .putString("saved_last_station", stationStr)
                    .putString("saved_last_scenario", scenario)
                    .putString("saved_last_playlist", playlistStr)
                    .putInt("saved_last_index", index)
                    .apply()
            } catch (_: Exception) {}
        }
    }

    /**
     * 如果记忆开启，则更新当前播放列表快照
     */
    internal fun updateSavedPlaylistIfMemoryEnabled() {
        if (!_isPlaybackMemoryEnabled.value) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The playlist and index are read when the coroutine runs, not when this is
                // called, so they reflect the state at that moment.
                val list = _playlist.value
                val idx = _currentIndex.value
                // An empty playlist or an index outside it, such as -1, leaves the stored snapshot
                // untouched.
                val station = list.getOrNull(idx) ?: return@launch
                val jsonApi = json
                val stationStr = jsonApi.encodeToString(RadioStation.serializer(), station)
                // This uses the same 120-station cap as savePlaybackMemory.
                val playlistStr = jsonApi.encodeToString(ListSerializer(RadioStation.serializer()), list.take(120))
                prefs.edit()
                    .putString("saved_last_station", stationStr)
                    .putString("saved_last_scenario", _selectedScenario.value)
                    .putString("saved_last_playlist", playlistStr)
                    .putInt("saved_last_index", idx)
                    .apply()
            } catch (_: Exception) {}
        }
    }
}
