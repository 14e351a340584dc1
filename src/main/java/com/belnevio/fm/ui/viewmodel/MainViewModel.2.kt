package com.belnevio.fm.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.DragonFmApp
import com.belnevio.fm.data.api.AppUpdateManager
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.ExclusionFilterManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.data.model.UpdateCheckResult
import com.belnevio.fm.player.DragonMediaSessionService
import com.belnevio.fm.player.DragonRadioPlayer
import com.belnevio.fm.player.LocalRecordingPlayer
import com.belnevio.fm.player.MusicRecognitionManager
import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.player.RecorderManager
import com.belnevio.fm.player.SleepTimerManager
import com.belnevio.fm.player.StationSpeedTester
import com.belnevio.fm.ui.theme.ThemePreset
import java.util.ArrayDeque
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * This cast throws ClassCastException unless the manifest's application class is DragonFmApp.
     */
    private val app = application as DragonFmApp
    private val player = app.radioPlayer
    private val favoritesRepo = app.favoritesRepository
    private val recorderManager = app.recorderManager
    private val recognitionManager = app.musicRecognitionManager
    private val sleepTimer = app.sleepTimerManager
    /**
     * This is created per ViewModel, unlike the players and managers shared through the
     * application object.
     */
    private val localRecordingPlayer = LocalRecordingPlayer(application)

    private val api = RadioBrowserApi()
    private val exclusionManager = ExclusionFilterManager(application)
    /**
     * With unknown keys ignored and invalid values coerced to defaults, station JSON saved with
     * older or extra fields still decodes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    // UI 状态流
    val playerState: StateFlow<PlayerState> = player.playerState
    val favoriteIds: StateFlow<Set<String>> = favoritesRepo.favoriteIds
    val favoriteStations: StateFlow<List<RadioStation>> = favoritesRepo.favoriteStations
    val historyList: StateFlow<List<RadioStation>> = favoritesRepo.history
    /**
     * This is the same flow instance as historyList, so both always emit the same values.
     */
    val historyStations: StateFlow<List<RadioStation>> = historyList // 兼用
    val customStations: StateFlow<List<RadioStation>> = favoritesRepo.customStations
    val recordedFiles: StateFlow<List<RecordedFile>> = recorderManager.recordingsList

    // 本地录音文件播放状态流
    val playingRecordedFile: StateFlow<RecordedFile?> = localRecordingPlayer.currentPlayingFile
    val isLocalRecordingPlaying: StateFlow<Boolean> = localRecordingPlayer.isPlaying
    val localRecordingPositionMs: StateFlow<Long> = localRecordingPlayer.currentPositionMs
    val localRecordingDurationMs: StateFlow<Long> = localRecordingPlayer.durationMs
    val localRecordingSpeed: StateFlow<Float> = localRecordingPlayer.playbackSpeed

    // 音乐识别模块状态流
    val recognitionState: StateFlow<RecognitionState> = recognitionManager.state
    val recognitionHistory: StateFlow<List<RecognizedSong>> = recognitionManager.history
    private val _showRecognitionDialog = MutableStateFlow(false)
    val showRecognitionDialog: StateFlow<Boolean> = _showRecognitionDialog.asStateFlow()
    
    private val _currentRecognitionMode = MutableStateFlow(RecognitionMode.RADIO_STREAM)
    val currentRecognitionMode: StateFlow<RecognitionMode> = _currentRecognitionMode.asStateFlow()

    // 排除与业务模块状态流
    val isDomesticOnly: StateFlow<Boolean> = exclusionManager.isDomesticOnly
    val blockedStations: StateFlow<Map<String, String>> = exclusionManager.blockedStations
    val blockedTags: StateFlow<Set<String>> = exclusionManager.blockedTags
    val isRecording: StateFlow<Boolean> = recorderManager.isRecording
    val recordingDurationSec: StateFlow<Int> = recorderManager.recordingDurationSec

    // 定时睡眠模块状态流
    val sleepTimerSeconds: StateFlow<Int> = sleepTimer.remainingSeconds
    val selectedSleepMinutes: StateFlow<Int> = sleepTimer.selectedMinutes

    // 当前活动播放列表、索引与动态场景
    private val _playlist = MutableStateFlow<List<RadioStation>>(PresetsData.defaultStations)
    val playlist: StateFlow<List<RadioStation>> = _playlist.asStateFlow()

    private val _currentIndex = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()

    private val _selectedScenario = MutableStateFlow("精选推荐")
    val selectedScenario: StateFlow<String> = _selectedScenario.asStateFlow()

    private val _customScenarios = MutableStateFlow<List<CustomScenarioMode>>(emptyList())
    val customScenarios: StateFlow<List<CustomScenarioMode>> = _customScenarios.asStateFlow()

    // 已删除的默认场景集合
    private val _deletedDefaultScenarios = MutableStateFlow<Set<String>>(emptySet())
    val deletedDefaultScenarios: StateFlow<Set<String>> = _deletedDefaultScenarios.asStateFlow()

    // 防止随机电台重复出现的防抖机制
    private val recentRoamingIds = ArrayDeque<String>(200)

    // 实时定位状态
    private val _detectedLocation = MutableStateFlow("本地电台")
    val detectedLocation: StateFlow<String> = _detectedLocation.asStateFlow()

    private val _detectedProvince = MutableStateFlow("河南")
    val detectedProvince: StateFlow<String> = _detectedProvince.asStateFlow()

    private val _detectedCity = MutableStateFlow("郑州")
    val detectedCity: StateFlow<String> = _detectedCity.asStateFlow()

    private val _isSleepModeActive = MutableStateFlow(false)
    val isSleepModeActive: StateFlow<Boolean> = _isSleepModeActive.asStateFlow()

    // 探索雷达电台
    private val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())
    val exploreStations: StateFlow<List<RadioStation>> = _exploreStations.asStateFlow()

    // 探索雷达搜索联想状态
    private val _radarSearchQuery = MutableStateFlow("")
    val radarSearchQuery: StateFlow<String> = _radarSearchQuery.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    /**
     * A concurrent map allows cache reads and writes from different coroutines without extra
     * locking.
     */
    private val exploreStationCache = java.util.concurrent.ConcurrentHashMap<String, List<RadioStation>>()

    // 电台探索
    private val _currentExploreTag = MutableStateFlow("全国精选")
    val currentExploreTag: StateFlow<String> = _currentExploreTag.asStateFlow()

    private val _currentExploreGroupIndex = MutableStateFlow(0)
    val currentExploreGroupIndex: StateFlow<Int> = _currentExploreGroupIndex.asStateFlow()

    val latencies: StateFlow<Map<String, Long>> = StationSpeedTester.latencies
    val isSpeedTesting: StateFlow<Boolean> = StationSpeedTester.isTesting

    private val _isSortByLatency = MutableStateFlow(false)
    val isSortByLatency: StateFlow<Boolean> = _isSortByLatency.asStateFlow()

    // 主题偏好设置持久化
    private val prefs = application.getSharedPreferences("dragon_fm_prefs", Context.MODE_PRIVATE)
    /**
     * A missing theme id, or a null from getString, resolves to LUNAR_LIGHT.
     */
    private val _currentTheme = MutableStateFlow(ThemePreset.fromId(prefs.getString("saved_theme_id", ThemePreset.LUNAR_LIGHT.id) ?: ThemePreset.LUNAR_LIGHT.id))
    val currentTheme: StateFlow<ThemePreset> = _currentTheme.asStateFlow()

    // 播放源模式
    private val _streamSourceMode = MutableStateFlow(
        StreamSourceMode.values().find { it.code == prefs.getString("pref_stream_source_mode", StreamSourceMode.HYBRID.code) }
            ?: StreamSourceMode.HYBRID
    )
    val streamSourceMode: StateFlow<StreamSourceMode> = _streamSourceMode.asStateFlow()

    // 省市定位状态持久化
    private val _userSelectedProvince = MutableStateFlow<String?>(prefs.getString("saved_user_province", null))
    val userSelectedProvince: StateFlow<String?> = _userSelectedProvince.asStateFlow()

    private val _userSelectedCity = MutableStateFlow<String?>(prefs.getString("saved_user_city", null))
    val userSelectedCity: StateFlow<String?> = _userSelectedCity.asStateFlow()

    private val _isCustomRegionEnabled = MutableStateFlow(prefs.getBoolean("saved_user_custom_region", false))
    val isCustomRegionEnabled: StateFlow<Boolean> = _isCustomRegionEnabled.asStateFlow()

    // 极速缓冲预载开关持久化
    private val _isFastBuffer = MutableStateFlow(prefs.getBoolean("pref_fast_buffer", true))
    val isFastBuffer: StateFlow<Boolean> = _isFastBuffer.asStateFlow()

    // 启动自动播放偏好
    private val _isAutoPlayOnLaunch = MutableStateFlow(prefs.getBoolean("pref_auto_play_on_launch", true))

    val fontScale: StateFlow<Float>

    init {
        isAutoPlayOnLaunch = _isAutoPlayOnLaunch.asStateFlow()

        // 字体缩放设置持久化
        _fontScale = MutableStateFlow(prefs.getFloat("pref_font_scale", 1.0f))
        fontScale = _fontScale.asStateFlow()

        // 播放记忆
        _isPlaybackMemoryEnabled = MutableStateFlow(prefs.getBoolean("pref_playback_memory", true))
        isPlaybackMemoryEnabled = _isPlaybackMemoryEnabled.asStateFlow()

        // 图片缓存大小状态
        _imageCacheSizeBytes = MutableStateFlow(0L)
        imageCacheSizeBytes = _imageCacheSizeBytes.asStateFlow()

        // The source mode is pushed before any playback starts in the coroutine below, so the
        // first stream uses the saved mode.
        DedicatedSourceManager.setCurrentSourceMode(_streamSourceMode.value)
        DragonRadioPlayer.onAutoSkipListener = null

        // Media-session previous and next commands are routed into viewModelScope, so they run the
        // same skip logic as the UI.
        DragonMediaSessionService.onSkipPreviousListener = {
            viewModelScope.launch { skipPreviousStation() }
        }
        DragonMediaSessionService.onSkipNextListener = {
            viewModelScope.launch { skipNextStation() }
        }

        // 加载自定义场景、出厂覆盖排序
        loadCustomScenarios()
        loadScenarioStationOverrides()
        loadScenarioOrder()
        loadDeletedDefaultScenarios()

        // 恢复播放记忆
        viewModelScope.launch {
            // All four values depend on the playback-memory switch read straight from prefs. When
            // it is off, the station JSON is null and startup always takes the default-preset
            // path.
            val savedStationJson = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getString("saved_last_station", null) else null
            val savedScenario = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getString("saved_last_scenario", null) else null
            val savedPlaylistJson = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getString("saved_last_playlist", null) else null
            val savedIndex = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getInt("saved_last_index", 0) else 0

            if (!savedStationJson.isNullOrBlank()) {
                // Any decode or lookup failure drops through to the default presets instead of
                // crashing startup.
                try {
                    val savedStation = json.decodeFromString<RadioStation>(savedStationJson)
                    // Exclusion filters are applied before any index check, so a restored list
                    // never brings back a station blocked since it was saved.
                    var restoredPlaylist = exclusionManager.filterStations(
                        if (!savedPlaylistJson.isNullOrBlank()) {
                            json.decodeFromString<List<RadioStation>>(savedPlaylistJson)
                        } else {
                            emptyList()
                        }
                    ).toMutableList()
                    
                    // 兼容性容错与动态靶向查找
                    var rawSavedIndex = savedIndex
                    // The stored index is trusted only if it is in range and still points at the
                    // saved station. Filtering can remove blocked entries and shift positions, so
                    // otherwise the station is looked up by id, giving -1 if it is gone.
                    if (rawSavedIndex < 0 || rawSavedIndex >= restoredPlaylist.size || restoredPlaylist[rawSavedIndex].id != savedStation.id) {
                        rawSavedIndex = restoredPlaylist.indexOfFirst { it.id == savedStation.id }
                    }
                    
                    // 列表中找不到且未被屏蔽时，插回原来的位置
                    if (rawSavedIndex == -1 && !exclusionManager.isStationBlocked(savedStation)) {
                        // coerceIn(0, size) allows size itself, so an index past the end appends.
                        // For example, a saved index of 7 with 5 remaining stations inserts at 5.
                        // A blocked saved station is never put back, and the restore then falls
                        // through to the defaults.
                        rawSavedIndex = savedIndex.coerceIn(0, restoredPlaylist.size)
                        restoredPlaylist.add(rawSavedIndex, savedStation)
                    }
                    
                    // This guards both an empty list and a -1 index. Only a fully valid restore
                    // sets the scenario and playlist; otherwise nothing is changed here.
                    if (restoredPlaylist.isNotEmpty() && rawSavedIndex in 0 until restoredPlaylist.size) {
                        // A missing saved scenario defaults to 精选推荐, which also triggers the
                        // expansion below.
                        val initialScenario = savedScenario ?: "精选推荐"
                        _selectedScenario.value = initialScenario
                        _playlist.value = restoredPlaylist
                        
                        // The saved auto-play preference decides between starting playback and
                        // only preparing the station at the chosen index.
                        if (_isAutoPlayOnLaunch.value) {
                            playStationAtIndex(rawSavedIndex)
                        } else {
                            prepareStationAtIndex(rawSavedIndex)
                        }

                        // 后台触发国内电台网源加载扩展
                        if (initialScenario.contains("精选") || initialScenario.contains("推荐")) {
                            expandPlaylistWithChinaStations()
                        }
                        // This skips the default-preset setup below, which would overwrite the
                        // restored playlist.
                        return@launch
                    }
                } catch (e: Exception) {
                    // 解析异常，降级为默认初始化
                }
            }

            // Presets are filtered too, so if every preset is blocked nothing is played or
            // prepared.
            _playlist.value = exclusionManager.filterStations(PresetsData.defaultStations)
            if (_playlist.value.isNotEmpty()) {
                if (_isAutoPlayOnLaunch.value) {
                    playStationAtIndex(0)
                } else {
                    prepareStationAtIndex(0)
                }
            }
            expandPlaylistWithChinaStations()
        }

        // 直接同步启动读取定位偏好
        if (_isCustomRegionEnabled.value && !_userSelectedProvince.value.isNullOrBlank()) {
            val province = _userSelectedProvince.value ?: ""
            val city = _userSelectedCity.value ?: ""
            // Placeholder city values such as 全城通用, 全省通用 and 全区通用, or a blank city, show the
            // province instead. For example, 河南 with 全省通用 gives 本地 (河南).
            val displayCity = if (city.isNotBlank() && city != "全城通用" && city != "全省通用" && city != "全区通用") city else province
            _detectedLocation.value = "本地 ($displayCity)"
        } else {
            detectLocalLocation()
        }

        // 计算图片缓存大小
        refreshCacheSize()

        // 延迟 2.5 秒后检查更新
        viewModelScope.launch {
            delay(2500)
            // Only a HasUpdate result opens the dialog. Any other result is just stored.
            val result = updateManager.checkUpdate(false)
            _updateCheckResult.value = result
            if (result is UpdateCheckResult.HasUpdate) {
                _showUpdateDialog.value = true
            }
        }

        // 监听音乐识别状态
        viewModelScope.launch {
            // Only Success updates the floating song. Later non-success states leave the last
            // recognized song showing.
            recognitionState.collect { state ->
                if (state is RecognitionState.Success) {
                    val song = state.song
                    // 在悬浮条中保留显示
                    _floatingRecognizedSong.value = song
                }
            }
        }

        prewarmExploreCache()

        updateManager = AppUpdateManager(application)

        // 应用更新状态流
        _updateCheckResult = MutableStateFlow(UpdateCheckResult.Idle)
        updateCheckResult = _updateCheckResult.asStateFlow()

        _downloadState = MutableStateFlow(DownloadState.Idle)
        downloadState = _downloadState.asStateFlow()

        _showUpdateDialog = MutableStateFlow(false)
        showUpdateDialog = _showUpdateDialog.asStateFlow()

        // 场景电台覆盖
        _scenarioStationOverrides = MutableStateFlow(emptyMap())
        scenarioStationOverrides = _scenarioStationOverrides.asStateFlow()

        // 场景排序列表
        _scenarioOrder = MutableStateFlow(emptyList())
        scenarioOrder = _scenarioOrder.asStateFlow()

        // 识别到的歌曲悬浮显示
        _floatingRecognizedSong = MutableStateFlow(null)
        floatingRecognizedSong = _floatingRecognizedSong.asStateFlow()
    }
}
