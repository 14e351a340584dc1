/*
 * Holds the main screen's state in one Android view model. It republishes flows from the app-wide
 * player, favorites, recorder, recognition, sleep-timer and exclusion services, and it owns the
 * active playlist, current index, selected scenario, explore list and persisted preferences. Most
 * user actions rewrite _playlist and then call playStationAtIndex, which plays the station,
 * records history and, when playback memory is on, writes a snapshot to shared preferences that
 * the init block restores. Scenario and explore loaders show preset stations first, then launch
 * coroutines that append or merge results from api and DedicatedSourceManager. Custom scenarios,
 * per-scenario overrides, scenario order and deleted defaults are stored as JSON or a string set
 * in the same preferences file and are loaded before the restore coroutine starts.
 */
package com.belnevio.fm.ui.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.DragonFmApp
import com.belnevio.fm.data.api.IpLocationService
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.AppUpdateInfo
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.data.model.PlaybackStatus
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
import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.player.StationSpeedTester
import com.belnevio.fm.ui.theme.ThemePreset
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The Application passed in must be DragonFmApp, because every shared service below is read from
 * it through this cast.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application as DragonFmApp
    private val player = app.radioPlayer
    private val favoritesRepo = app.favoritesRepository
    private val recorderManager = app.recorderManager
    private val recognitionManager = app.musicRecognitionManager
    private val sleepTimer = app.sleepTimerManager
    /**
     * Unlike the app-wide services above, this player is created for each view model and released
     * in onCleared.
     */
    private val localRecordingPlayer = LocalRecordingPlayer(application)

    internal val api = app.api
    internal val exclusionManager = app.exclusionManager
    /**
     * Decoding ignores unknown keys, accepts lenient syntax and coerces invalid values where it
     * can, so stored JSON that does not exactly match the serializable classes can still load.
     * Every caller wraps encode and decode in try/catch.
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
     * Alias of historyList; both names expose the same flow instance.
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
    /**
     * Set true only by openMusicRecognition and set false only by closeMusicRecognition.
     */
    private val _showRecognitionDialog = MutableStateFlow(false)
    val showRecognitionDialog: StateFlow<Boolean> = _showRecognitionDialog.asStateFlow()
    
    /**
     * Records the source the last recognition used; startMusicRecognition switches it to
     * MICROPHONE when RADIO_STREAM is asked for but no station is current.
     */
    private val _currentRecognitionMode = MutableStateFlow(RecognitionMode.RADIO_STREAM)
    val currentRecognitionMode: StateFlow<RecognitionMode> = _currentRecognitionMode.asStateFlow()

    // 排除与业务模块状态流
    val isDomesticOnly: StateFlow<Boolean> = exclusionManager.isDomesticOnly
    val blockedStations: StateFlow<Map<String, String>> = exclusionManager.blockedStations
    val blockedTags: StateFlow<Set<String>> = exclusionManager.blockedTags
    val isRecording: StateFlow<Boolean> = recorderManager.isRecording
    val recordingDurationSec: StateFlow<Int> = recorderManager.recordingDurationSec

    // 定时睡眠模块状态流
    val sleepTimerSeconds: StateFlow<Int?> = sleepTimer.remainingSeconds
    val selectedSleepMinutes: StateFlow<Int?> = sleepTimer.selectedMinutes

    // 当前活动播放列表、索引与动态场景
    private val _playlist = MutableStateFlow<List<RadioStation>>(PresetsData.defaultStations)
    val playlist: StateFlow<List<RadioStation>> = _playlist.asStateFlow()

    /**
     * Index into _playlist of the station last played or prepared. Methods that filter or move
     * entries clamp or remap it, and nextStation and previousStation step from it with
     * wrap-around.
     */
    private val _currentIndex = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()

    /**
     * Holds the scenario title with icon characters stripped by selectScenario. Many methods test
     * it with contains, for example for 本地 or 随机漫游, to decide whether to append batches or to
     * write background results into the playlist.
     */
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

    /**
     * The detected province and city start with fixed defaults and are overwritten by
     * detectLocalLocation. Local loading uses them only while the custom region is disabled.
     */
    internal val _detectedProvince = MutableStateFlow("河南")
    val detectedProvince: StateFlow<String> = _detectedProvince.asStateFlow()

    private val _detectedCity = MutableStateFlow("郑州")
    val detectedCity: StateFlow<String> = _detectedCity.asStateFlow()

    private val _isSleepModeActive = MutableStateFlow(false)
    val isSleepModeActive: StateFlow<Boolean> = _isSleepModeActive.asStateFlow()

    // 探索雷达电台
    internal val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())
    val exploreStations: StateFlow<List<RadioStation>> = _exploreStations.asStateFlow()

    // 探索雷达搜索联想状态
    private val _radarSearchQuery = MutableStateFlow("")
    val radarSearchQuery: StateFlow<String> = _radarSearchQuery.asStateFlow()

    /**
     * Loading flag shared by scenario search, random roaming and every explore loader; each of
     * them sets it false when it finishes or when it has something to show.
     */
    internal val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    /**
     * Explore results keyed by tag title, province or country name. Loaders return a non-empty
     * entry without going to the network. setStreamSourceMode, setDomesticOnly and the block and
     * unblock methods empty the map because the filtering or the source has changed.
     */
    internal val exploreStationCache = java.util.concurrent.ConcurrentHashMap<String, List<RadioStation>>()

    // 电台探索
    private val _currentExploreTag = MutableStateFlow("全国精选")
    val currentExploreTag: StateFlow<String> = _currentExploreTag.asStateFlow()

    private val _currentExploreGroupIndex = MutableStateFlow(0)
    val currentExploreGroupIndex: StateFlow<Int> = _currentExploreGroupIndex.asStateFlow()

    /**
     * Both flows belong to the StationSpeedTester object, so their values are not owned by this
     * view model.
     */
    val latencies: StateFlow<Map<String, Long>> = StationSpeedTester.latencies
    val isSpeedTesting: StateFlow<Boolean> = StationSpeedTester.isTesting

    private val _isSortByLatency = MutableStateFlow(false)
    val isSortByLatency: StateFlow<Boolean> = _isSortByLatency.asStateFlow()

    // 主题偏好设置持久化
    private val prefs = application.getSharedPreferences("dragon_fm_prefs", Context.MODE_PRIVATE)
    /**
     * A missing saved id, or a null returned by prefs, falls back to the LUNAR_LIGHT id before
     * fromId runs.
     */
    private val _currentTheme = MutableStateFlow(ThemePreset.fromId(prefs.getString("saved_theme_id", ThemePreset.LUNAR_LIGHT.id) ?: ThemePreset.LUNAR_LIGHT.id))
    val currentTheme: StateFlow<ThemePreset> = _currentTheme.asStateFlow()

    // 播放源模式
    private val _streamSourceMode = MutableStateFlow(
        StreamSourceMode.values().find { it.code == prefs.getString("pref_stream_source_mode", StreamSourceMode.HYBRID.code) }
            ?: StreamSourceMode.HYBRID
    )
    /**
     * The initializer above compares the stored code with the code of each StreamSourceMode; a
     * missing or unknown code gives HYBRID. The init block copies this value into
     * DedicatedSourceManager.
     */
    val streamSourceMode: StateFlow<StreamSourceMode> = _streamSourceMode.asStateFlow()

    // 省市定位状态持久化
    internal val _userSelectedProvince = MutableStateFlow<String?>(prefs.getString("saved_user_province", null))
    val userSelectedProvince: StateFlow<String?> = _userSelectedProvince.asStateFlow()

    private val _userSelectedCity = MutableStateFlow<String?>(prefs.getString("saved_user_city", null))
    val userSelectedCity: StateFlow<String?> = _userSelectedCity.asStateFlow()

    /**
     * When true, the chosen province and city replace the detected ones for the init location
     * label and for local scenario loading.
     */
    private val _isCustomRegionEnabled = MutableStateFlow(prefs.getBoolean("saved_user_custom_region", false))
    val isCustomRegionEnabled: StateFlow<Boolean> = _isCustomRegionEnabled.asStateFlow()

    // 极速缓冲预载开关持久化
    private val _isFastBuffer = MutableStateFlow(prefs.getBoolean("pref_fast_buffer", true))
    val isFastBuffer: StateFlow<Boolean> = _isFastBuffer.asStateFlow()

    // 启动自动播放偏好
    private val _isAutoPlayOnLaunch = MutableStateFlow(prefs.getBoolean("pref_auto_play_on_launch", true))

    /**
     * These four properties have no initializers and are assigned in the init block, where font
     * scale and playback memory read their saved values, with defaults of 1.0 and true.
     */
    val fontScale: StateFlow<Float>
    val isAutoPlayOnLaunch: StateFlow<Boolean>
    private val _fontScale: MutableStateFlow<Float>
    private val _isPlaybackMemoryEnabled: MutableStateFlow<Boolean>
    val isPlaybackMemoryEnabled: StateFlow<Boolean>

    // --- Floating Recognition Info ---
    private val _floatingRecognizedSong = MutableStateFlow<RecognizedSong?>(null)
    private val floatingRecognizedSong: StateFlow<RecognizedSong?> = _floatingRecognizedSong



    // 图片缓存大小（字节）
    private val _imageCacheSizeBytes = MutableStateFlow<Long>(0L)
    val imageCacheSizeBytes: StateFlow<Long> = _imageCacheSizeBytes.asStateFlow()

    /**
     * Walks the image_cache directory on the IO dispatcher and adds up the file lengths; a missing
     * directory counts as 0. The init block calls this once.
     */
    fun refreshCacheSize() {
        viewModelScope.launch(Dispatchers.IO) {
            val cacheDir = File(getApplication<Application>().cacheDir, "image_cache")
            val size = if (cacheDir.exists()) {
                cacheDir.walkTopDown()
                    .filter { it.isFile }
                    .map { it.length() }
                    .sum()
            } else {
                0L
            }
            _imageCacheSizeBytes.value = size
        }
    }

    /**
     * Measures the size first, then deletes the directory and creates it again empty, and returns
     * the measured size. For example, three 1 MB files return 3145728. Unlike refreshCacheSize,
     * this walk and delete run on the calling thread. A missing directory returns 0 and nothing is
     * created.
     */
    fun clearImageCache(): Long {
        val cacheDir = File(getApplication<Application>().cacheDir, "image_cache")
        val oldSize = if (cacheDir.exists()) {
            cacheDir.walkTopDown()
                .filter { it.isFile }
                .map { it.length() }
                .sum()
        } else {
            0L
        }
        if (cacheDir.exists()) {
            cacheDir.deleteRecursively()
            cacheDir.mkdirs()
        }
        _imageCacheSizeBytes.value = 0L
        return oldSize
    }

    // 应用更新管理器
    private val updateManager = app.updateManager

    // 版本检查结果（observable state）
    private val _updateCheckResult = MutableStateFlow<UpdateCheckResult>(UpdateCheckResult.Idle)
    val updateCheckResult: StateFlow<UpdateCheckResult> = _updateCheckResult.asStateFlow()

    // 下载状态（observable state）
    internal val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    // 是否显示更新弹窗
    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog.asStateFlow()

    // 获取当前版本信息
    fun getCurrentVersionName(): String = updateManager.getCurrentVersionName()
    fun getCurrentVersionCode(): Int = updateManager.getCurrentVersionCode()

    // 检查更新（isManual = true 表示手动检查）
    fun checkForUpdates(isManual: Boolean = false) {
        // Publishes Checking before the request and the manager's result after it. Only HasUpdate
        // opens the dialog; other results leave the dialog flag as it was.
        viewModelScope.launch {
            _updateCheckResult.value = UpdateCheckResult.Checking
            val result = updateManager.checkUpdate(isManual)
            _updateCheckResult.value = result
            // 如果有新版本，自动显示弹窗
            if (result is UpdateCheckResult.HasUpdate) {
                _showUpdateDialog.value = true
            }
        }
    }

    // 开始下载更新
    fun startDownloadUpdate(info: AppUpdateInfo) {
        // The state is reset to a zero Downloading value before the download starts.
        // DownloadProgressUpdate receives this view model, and _downloadState is internal so code
        // in the same module can write progress to it. On success, installation starts right away.
        // On failure, the exception message becomes the Error state, or a fixed text when the
        // message is null.
        viewModelScope.launch {
            _downloadState.value = DownloadState.Downloading(0f, 0, 0)
            val result = updateManager.downloadApk(info, DownloadProgressUpdate(this@MainViewModel))
            result.fold(
                onSuccess = { file ->
                    _downloadState.value = DownloadState.Completed(file)
                    updateManager.installApk(file)
                },
                onFailure = { error ->
                    _downloadState.value = DownloadState.Error(error.message ?: "下载失败")
                }
            )
        }
    }

    // 安装 APK
    fun installApk(file: File) {
        updateManager.installApk(file)
    }

    // 关闭更新弹窗
    fun dismissUpdateDialog() {
        _showUpdateDialog.value = false
    }

    // 场景电台映射：scenarioKey -> 电台列表
    private val _scenarioStationOverrides = MutableStateFlow<Map<String, List<RadioStation>>>(emptyMap())
    /**
     * Maps the clean name of a built-in scenario to an edited station list, which selectScenario
     * plays instead of the presets. Stored as JSON under saved_scenario_stations.
     */
    val scenarioStationOverrides: StateFlow<Map<String, List<RadioStation>>> = _scenarioStationOverrides.asStateFlow()

    // 场景排序（存储场景 Key/ID 的排列顺序）
    private val _scenarioOrder = MutableStateFlow<List<String>>(emptyList())
    /**
     * Scenario keys or ids in the order last passed to reorderAllScenarios; an empty list means no
     * order has been saved.
     */
    val scenarioOrder: StateFlow<List<String>> = _scenarioOrder.asStateFlow()

    /**
     * Returns early when nothing was saved; corrupt JSON is ignored and the map stays empty.
     */
    private fun loadScenarioStationOverrides() {
        val saved = prefs.getString("saved_scenario_stations", null) ?: return
        try {
            _scenarioStationOverrides.value = json.decodeFromString(
                MapSerializer(String.serializer(), ListSerializer(RadioStation.serializer())),
                saved
            )
        } catch (_: Exception) {}
    }

    /**
     * Writes the whole map on every change. apply() commits in the background, and encoding errors
     * are swallowed.
     */
    private fun saveScenarioStationOverridesToPrefs() {
        try {
            prefs.edit().putString(
                "saved_scenario_stations",
                json.encodeToString(
                    MapSerializer(String.serializer(), ListSerializer(RadioStation.serializer())),
                    _scenarioStationOverrides.value
                )
            ).apply()
        } catch (_: Exception) {}
    }

    private fun loadScenarioOrder() {
        val saved = prefs.getString("saved_scenario_order", null) ?: return
        try {
            // A parse failure leaves the order empty.
            _scenarioOrder.value = json.decodeFromString(ListSerializer(String.serializer()), saved)
        } catch (_: Exception) {}
    }

    // 重新排序全部场景（传入所有场景的 Key/ID 有序列表）
    fun reorderAllScenarios(orderedKeys: List<String>) {
        // The in-memory order is updated even if encoding or writing fails.
        _scenarioOrder.value = orderedKeys
        try {
            prefs.edit().putString("saved_scenario_order", json.encodeToString(ListSerializer(String.serializer()), orderedKeys)).apply()
        } catch (_: Exception) {}
    }

    /**
     * Drops every saved custom scenario whose id or title contains "canton" in any case, or whose
     * title contains 粤语. The stored list is rewritten only when something was dropped; for
     * example, 5 loaded with 1 dropped saves 4.
     */
    private fun loadCustomScenarios() {
        val saved = prefs.getString("saved_custom_scenarios", null) ?: return
        try {
            val loaded = json.decodeFromString(ListSerializer(CustomScenarioMode.serializer()), saved)
            val filtered = loaded.filter { 
                !it.id.contains("canton", ignoreCase = true) && 
                !it.title.contains("canton", ignoreCase = true) && 
                !it.title.contains("粤语", ignoreCase = true)
            }
            _customScenarios.value = filtered
            if (filtered.size != loaded.size) {
                saveCustomScenariosToPrefs()
            }
        } catch (_: Exception) {}
    }

    private fun saveCustomScenariosToPrefs() {
        try {
            prefs.edit().putString("saved_custom_scenarios", json.encodeToString(ListSerializer(CustomScenarioMode.serializer()), _customScenarios.value)).apply()
        } catch (_: Exception) {}
    }

    // 保存自定义场景
    fun saveCustomScenario(
        title: String,
        iconEmoji: String,
        query: String = "",
        replaceId: String? = null,
        initialStation: RadioStation? = null
    ): String {
        // Without replaceId, a new id is built from the current time in milliseconds, so no
        // existing entry matches and the scenario is inserted at the front with at most the
        // initial station. With a matching id, the old stations are kept and the initial station
        // is put first only if its id is not already present, while title, icon and query are
        // replaced. An unknown replaceId is treated as new but keeps that id. Returns the id used.
        val currentList = _customScenarios.value.toMutableList()
        
        val idToReplace = replaceId ?: "mode_${System.currentTimeMillis()}"
        val existingIndex = currentList.indexOfFirst { it.id == idToReplace }
        
        val stations = if (existingIndex >= 0) {
            currentList[existingIndex].stations.toMutableList().apply {
                initialStation?.let {
                    if (none { s -> s.id == it.id }) {
                        add(0, it)
                    }
                }
            }
        } else {
            initialStation?.let { listOf(it) } ?: emptyList()
        }

        val updated = CustomScenarioMode(
            id = idToReplace,
            title = title,
            iconEmoji = iconEmoji,
            query = query,
            stations = stations
        )

        if (existingIndex >= 0) {
            currentList[existingIndex] = updated
        } else {
            currentList.add(0, updated)
        }
        _customScenarios.value = currentList
        saveCustomScenariosToPrefs()
        
        return idToReplace
    }

    // 创建自定义场景：支持多个电台
    fun createCustomScenario(
        title: String,
        iconKey: String,
        initialStations: List<RadioStation> = emptyList()
    ): String {
        // Delegates to saveCustomScenario with only the first station. If more than one station
        // was given, it then replaces the station list with initialStations and saves again. An
        // empty list creates a scenario with no stations, which selectScenario resolves by
        // searching its title.
        val id = saveCustomScenario(
            title = title,
            iconEmoji = iconKey,
            initialStation = initialStations.firstOrNull()
        )
        if (initialStations.size > 1) {
            val currentList = _customScenarios.value.toMutableList()
            val index = currentList.indexOfFirst { it.id == id }
            if (index >= 0) {
                currentList[index] = currentList[index].copy(stations = initialStations)
                _customScenarios.value = currentList
                saveCustomScenariosToPrefs()
            }
        }
        return id
    }

    // 修改自定义场景的名称和图标
    fun updateCustomScenario(id: String, newTitle: String, newIconKey: String) {
        // Unknown ids are ignored; the stations and query stay unchanged.
        val currentList = _customScenarios.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == id }
        if (index >= 0) {
            currentList[index] = currentList[index].copy(
                title = newTitle,
                iconEmoji = newIconKey
            )
            _customScenarios.value = currentList
            saveCustomScenariosToPrefs()
        }
    }

    // 更新自定义场景列表并持久化
    fun reorderCustomScenarios(newList: List<CustomScenarioMode>) {
        // Stores the list exactly as given, order and contents included.
        _customScenarios.value = newList
        saveCustomScenariosToPrefs()
    }

    // 删除自定义场景
    fun deleteCustomScenario(id: String) {
        // Removes every scenario with this id. _playlist is not changed, even if that scenario is
        // the one selected.
        val currentList = _customScenarios.value.toMutableList()
        currentList.removeAll { it.id == id }
        _customScenarios.value = currentList
        saveCustomScenariosToPrefs()
    }

    private fun loadDeletedDefaultScenarios() {
        // deleteDefaultScenario copies this set before adding to it, so the instance returned by
        // prefs is never modified.
        _deletedDefaultScenarios.value = prefs.getStringSet("deleted_default_scenarios", emptySet()) ?: emptySet()
    }

    init {
        // Assigns the flows that were declared without initializers.
        isAutoPlayOnLaunch = _isAutoPlayOnLaunch.asStateFlow()

        // 字体缩放设置持久化
        _fontScale = MutableStateFlow(prefs.getFloat("pref_font_scale", 1.0f))
        fontScale = _fontScale.asStateFlow()

        // 播放记忆
        _isPlaybackMemoryEnabled = MutableStateFlow(prefs.getBoolean("pref_playback_memory", true))
        isPlaybackMemoryEnabled = _isPlaybackMemoryEnabled.asStateFlow()

        // Copies the saved source mode into the DedicatedSourceManager object; the loaders below
        // check that field instead of this view model's flow.
        DedicatedSourceManager.currentSourceMode = _streamSourceMode.value
        // Clears any auto-skip listener set on the player class.
        DragonRadioPlayer.onAutoSkipListener = null

        // Media-session skip buttons step this view model's playlist. The listeners are stored on
        // an object, so each new view model replaces the previous one's listeners.
        DragonMediaSessionService.onSkipPreviousListener = {
            viewModelScope.launch { previousStation() }
        }
        DragonMediaSessionService.onSkipNextListener = {
            viewModelScope.launch { nextStation() }
        }

        // 加载自定义场景、出厂覆盖排序
        loadCustomScenarios()
        // These loads run synchronously before the restore coroutine below is launched, so
        // scenario data is in place when the coroutine runs.
        loadScenarioStationOverrides()
        loadScenarioOrder()
        loadDeletedDefaultScenarios()

        // 恢复播放记忆
        viewModelScope.launch {
            // Each value is read only while playback memory is on. With memory off, all four
            // become null or 0 and the default path at the end runs.
            val savedStationJson = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getString("saved_last_station", null) else null
            val savedScenario = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getString("saved_last_scenario", null) else null
            val savedPlaylistJson = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getString("saved_last_playlist", null) else null
            val savedIndex = if (prefs.getBoolean("pref_playback_memory", true)) prefs.getInt("saved_last_index", 0) else 0

            // Restore example: the saved index is 3 but the filtered list has only 2 entries, so
            // the station is searched by id. If it is absent and not blocked, it is inserted at
            // index 2, the original position clamped to the list size, and started there.
            if (!savedStationJson.isNullOrBlank()) {
                try {
                    val savedStation = json.decodeFromString<RadioStation>(savedStationJson)
                    var restoredPlaylist = exclusionManager.filterStations(
                        if (!savedPlaylistJson.isNullOrBlank()) {
                            json.decodeFromString<List<RadioStation>>(savedPlaylistJson)
                        } else {
                            emptyList()
                        }
                    ).toMutableList()
                    
                    // 兼容性容错与动态靶向查找
                    var rawSavedIndex = savedIndex
                    // Keeps the saved index only when it is in range and still points to the same
                    // station id; otherwise searches by id, which gives -1 when the station is
                    // missing.
                    if (rawSavedIndex < 0 || rawSavedIndex >= restoredPlaylist.size || restoredPlaylist[rawSavedIndex].id != savedStation.id) {
                        rawSavedIndex = restoredPlaylist.indexOfFirst { it.id == savedStation.id }
                    }
                    
                    // 列表中找不到且未被屏蔽时，插回原来的位置
                    if (rawSavedIndex == -1 && !exclusionManager.isStationBlocked(savedStation)) {
                        // coerceIn allows the value size, so the station can be appended at the
                        // end; an empty list gives index 0.
                        rawSavedIndex = savedIndex.coerceIn(0, restoredPlaylist.size)
                        restoredPlaylist.add(rawSavedIndex, savedStation)
                    }
                    
                    // This check fails only when the saved station was blocked and not found in
                    // the list; the default path below then runs.
                    if (restoredPlaylist.isNotEmpty() && rawSavedIndex in 0 until restoredPlaylist.size) {
                        val initialScenario = savedScenario ?: "精选推荐"
                        _selectedScenario.value = initialScenario
                        _playlist.value = restoredPlaylist
                        
                        // With auto play the station starts streaming; otherwise it is only
                        // prepared, which still records history and saves the memory snapshot.
                        if (_isAutoPlayOnLaunch.value) {
                            playStationAtIndex(rawSavedIndex)
                        } else {
                            prepareStationAtIndex(rawSavedIndex)
                        }

                        // 后台触发国内电台网源加载扩展
                        if (initialScenario.contains("精选") || initialScenario.contains("推荐")) {
                            // After a restore, only scenarios whose title contains 精选 or 推荐 get
                            // the China station extension.
                            expandPlaylistWithChinaStations()
                        }
                        return@launch
                    }
                } catch (e: Exception) {
                    // 解析异常，降级为默认初始化
                }
            }

            // Reached when memory is off, nothing was saved, parsing threw, or the restored list
            // had no valid index.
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
            // With a custom region, the label is built synchronously from the saved values, and
            // the generic choices 全城通用, 全省通用 and 全区通用 show the province instead of a city.
            // Otherwise IP detection runs in a coroutine.
            val province = _userSelectedProvince.value ?: ""
            val city = _userSelectedCity.value ?: ""
            val displayCity = if (city.isNotBlank() && city != "全城通用" && city != "全省通用" && city != "全区通用") city else province
            _detectedLocation.value = "本地 ($displayCity)"
        } else {
            detectLocalLocation()
        }

        // 计算图片缓存大小
        refreshCacheSize()

        // 延迟 2.5 秒后检查更新
        viewModelScope.launch {
            // Automatic check after a 2.5 s delay. Unlike checkForUpdates, it does not publish
            // Checking first, and it passes isManual as false.
            delay(2500)
            val result = updateManager.checkUpdate(false)
            _updateCheckResult.value = result
            if (result is UpdateCheckResult.HasUpdate) {
                _showUpdateDialog.value = true
            }
        }

        // 监听音乐识别状态
        viewModelScope.launch {
            // Collects for the whole life of the view model. Only Success states write the
            // floating song, so later state changes leave the last song shown until it is
            // dismissed.
            recognitionState.collect { state ->
                if (state is RecognitionState.Success) {
                    val song = state.song
                    // 在悬浮条中保留显示
                    _floatingRecognizedSong.value = song
                }
            }
        }

        // Starts filling the explore cache on the IO dispatcher without waiting for it.
        prewarmExploreCache()
    }

    fun setExploreTag(tag: String) {
        _currentExploreTag.value = tag
    }

    fun setExploreGroupIndex(index: Int) {
        _currentExploreGroupIndex.value = index
    }

    /**
     * Removes every entry, so the next loader call goes back to presets and the network.
     */
    fun clearExploreCache() {
        exploreStationCache.clear()
    }

    /**
     * 更改主题
     */
    fun setTheme(theme: ThemePreset) {
        _currentTheme.value = theme
        prefs.edit().putString("saved_theme_id", theme.id).apply()
    }

    /**
     * 切换电台数据源切换模式：彻底清理旧缓存，并平滑重载当前分类数据
     */
    fun setStreamSourceMode(mode: StreamSourceMode) {
        // The mode is stored and copied into DedicatedSourceManager before the caches are cleared,
        // so the reloads that follow use the new mode. loadExploreInitial(true) skips the cache,
        // and selectScenario rebuilds the current scenario's playlist, which in most branches
        // restarts playback at the first station.
        _streamSourceMode.value = mode
        prefs.edit().putString("pref_stream_source_mode", mode.code).apply()

        DedicatedSourceManager.currentSourceMode = mode
        api.clearCache()
        DedicatedSourceManager.clearCache()
        exploreStationCache.clear()
        
        loadExploreInitial(true)
        selectScenario(selectedScenario.value)
    }

    // --- 用户手动指定地区 ---
    fun setUserRegion(province: String, city: String) {
        // Stores and persists the region and turns custom mode on. For example, 广东 with 全省通用 shows
        // "本地 (广东)", while 广东 with 广州 shows "本地 (广东 · 广州)". A selected local scenario is reloaded
        // at once; other scenarios keep their playlist.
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
        _detectedLocation.value = "本地 ($display)"
        
        // 若当前为本地场景，重新抓取当地电台
        if (_selectedScenario.value.contains("本地")) {
             loadLocalScenarioStations(province, city)
        }
    }

    // --- 重置为自动定位 ---
    fun resetToAutoLocation() {
        // Clears the chosen region and runs IP detection again, which reloads the playlist only if
        // a local scenario is selected.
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
        // Clamps the scale to 0.85–1.30 before storing it; for example, 2.0 becomes 1.30 and 0.5
        // becomes 0.85.
        val safe = scale.coerceIn(0.85f, 1.30f)
        _fontScale.value = safe
        prefs.edit().putFloat("pref_font_scale", safe).apply()
    }

    // --- 播放记忆：开关切换（关闭时立即清除所有存储的记忆数据）---
    fun setPlaybackMemoryEnabled(enabled: Boolean) {
        // Turning memory off removes the four saved_last_* keys in a second edit. Turning it on
        // writes the current station, scenario, list and index, but only if the index is valid.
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
            if (idx in list.indices) savePlaybackMemory(list[idx], _selectedScenario.value, list, idx)
        }
    }

    // --- 播放记忆：内部静默保存（仅在memoryEnabled时执行）---
    private fun savePlaybackMemory(station: RadioStation, scenario: String, playlist: List<RadioStation>, index: Int) {
        // Does nothing when memory is off; encoding and writing run on IO, and errors are
        // swallowed. Only the first 120 stations are stored while the index is stored unchanged,
        // so on restore an index above 119 is out of range and the search by id takes over.
        if (!_isPlaybackMemoryEnabled.value) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jsonApi = json
                val stationStr = jsonApi.encodeToString(RadioStation.serializer(), station)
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
        // Writes the same snapshot as savePlaybackMemory, but reads _playlist, _currentIndex and
        // the scenario inside the IO coroutine, so it saves whatever they hold when it runs.
        // Nothing is written when the index has no station.
        if (!_isPlaybackMemoryEnabled.value) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val list = _playlist.value
                val idx = _currentIndex.value
                val station = list.getOrNull(idx) ?: return@launch
                val jsonApi = json
                val stationStr = jsonApi.encodeToString(RadioStation.serializer(), station)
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

    /**
     * Routes by clean name. Any name containing 收藏 goes to favorites. A custom scenario matched by
     * clean title or raw id gets the station moved to the front. Any other name is treated as a
     * built-in scenario whose override list starts from getBaseStationsForScenario. On both
     * non-favorites paths the station is also favorited if it was not already.
     */
    fun addStationToScenario(scenarioName: String, station: RadioStation) {
        // Strip emoji and symbol characters so names match regardless of decoration
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()

        if (cleanName == "我的收藏" || cleanName.contains("收藏")) {
            if (!favoritesRepo.isFavorite(station.id)) {
                favoritesRepo.toggleFavorite(station)
            }
            // The favorites playlist is refreshed from the repository's flow; whether that flow
            // already holds the new station depends on the repository.
            if (_selectedScenario.value.contains("收藏")) {
                _playlist.value = favoritesRepo.favoriteStations.value
            }
            return
        }

        // The raw scenarioName is also compared with the id, so callers may pass either a title or
        // an id.
        val customIndex = _customScenarios.value.indexOfFirst { 
            it.title.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim() == cleanName || it.id == scenarioName
        }
        
        if (customIndex >= 0) {
            val modes = _customScenarios.value.toMutableList()
            val scenario = modes[customIndex]
            val newStations = scenario.stations.toMutableList()
            // Removing the id before inserting at 0 moves an existing entry to the front instead
            // of adding a duplicate.
            newStations.removeAll { it.id == station.id }
            newStations.add(0, station)
            modes[customIndex] = scenario.copy(stations = newStations)
            _customScenarios.value = modes
            saveCustomScenariosToPrefs()
            
            // _selectedScenario holds the stripped title, so both the raw title and the clean name
            // are compared.
            if (_selectedScenario.value == scenario.title || _selectedScenario.value == cleanName) {
                _playlist.value = newStations
                updateSavedPlaylistIfMemoryEnabled()
            }
        } else {
            val currentOverrides = _scenarioStationOverrides.value.toMutableMap()
            // An existing override is used when present; otherwise the preset list for this name
            // is the starting point, so the first edit copies the presets into a new override.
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

        if (!favoritesRepo.isFavorite(station.id)) {
            favoritesRepo.toggleFavorite(station)
        }
    }

    /**
     * Reverse of addStationToScenario. Favorite names remove the favorite, and custom scenarios
     * and built-in overrides drop the station id and persist. When that scenario is selected, the
     * live playlist also loses the station and the index is clamped into the new range; for
     * example, index 5 in a list shrunk to 4 entries becomes 3.
     */
    fun removeStationFromScenario(scenarioName: String, stationId: String) {
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()

        if (cleanName == "我的收藏" || cleanName.contains("收藏")) {
            favoritesRepo.removeFavorite(stationId)
            if (_selectedScenario.value.contains("收藏")) {
                _playlist.value = favoritesRepo.favoriteStations.value
                if (_playlist.value.isNotEmpty()) {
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
                // Filters the live list rather than the stored one, so stations added from the
                // network stay in the playlist.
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

    /**
     * Moves the entry within the live playlist, then saves the whole live list as the scenario's
     * stations. Index examples: moving 1→4 while index 3 plays gives 2; moving 4→1 while index 2
     * plays gives 3; the moved station itself ends at toIndex.
     */
    fun moveStationInScenario(scenarioName: String, fromIndex: Int, toIndex: Int) {
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()
        val updatedPlaylist = _playlist.value.toMutableList()
        if (fromIndex in updatedPlaylist.indices && toIndex in updatedPlaylist.indices && fromIndex != toIndex) {
            val item = updatedPlaylist.removeAt(fromIndex)
            updatedPlaylist.add(toIndex, item)
            _playlist.value = updatedPlaylist
            
            val current = _currentIndex.value
            _currentIndex.value = when {
                current == fromIndex -> toIndex
                fromIndex < toIndex && current in (fromIndex + 1)..toIndex -> current - 1
                fromIndex > toIndex && current in toIndex until fromIndex -> current + 1
                else -> current
            }
            
            // Only clean titles match here, not ids. An unmatched name becomes a built-in
            // override, and any network-added stations in the live list are stored with it.
            val customIndex = _customScenarios.value.indexOfFirst {
                it.title.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim() == cleanName
            }
            
            if (customIndex >= 0) {
                val modes = _customScenarios.value.toMutableList()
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

    /**
     * Adds the key to a copy of the set and stores the copy; adding a key already present changes
     * nothing.
     */
    fun deleteDefaultScenario(key: String) {
        val currentSet = _deletedDefaultScenarios.value.toMutableSet()
        currentSet.add(key)
        _deletedDefaultScenarios.value = currentSet
        prefs.edit().putStringSet("deleted_default_scenarios", currentSet).apply()
    }

    /**
     * Forgets all deletions by removing the preference key.
     */
    fun restoreDefaultScenarios() {
        _deletedDefaultScenarios.value = emptySet()
        prefs.edit().remove("deleted_default_scenarios").apply()
    }

    /**
     * The order of the checks decides overlaps; for example, a name containing both 交通 and 新闻 gets
     * the traffic stations. For 本地, the custom region is used when enabled, otherwise the detected
     * one: city stations first, then province stations with new ids, and national stations when
     * both are empty. Names that match no keyword get the featured stations.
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
                val province = if (_isCustomRegionEnabled.value) _userSelectedProvince.value else _detectedProvince.value
                val city = if (_isCustomRegionEnabled.value) _userSelectedCity.value else _detectedCity.value
                
                // City stations first, then province stations not already listed, else national ones
                val localStations = mutableListOf<RadioStation>()
                if (!city.isNullOrBlank()) {
                    val cityStations = PresetsData.findStationsByCity(city)
                    localStations.addAll(cityStations)
                }
                if (!province.isNullOrBlank()) {
                    val existingIds = localStations.map { it.id }.toSet()
                    val provinceStations = PresetsData.findStationsByProvince(province).filter { !existingIds.contains(it.id) }
                    localStations.addAll(provinceStations)
                }
                if (localStations.isEmpty()) {
                    localStations.addAll(PresetsData.nationalStations)
                }
                localStations
            }
            else -> PresetsData.featuredStations
        }
    }

    /**
     * Collects raw custom titles, clean override names, and 我的收藏 when the station is a favorite.
     * The set therefore mixes title forms, which toggleStationInScenario handles by stripping
     * icons before comparing.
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
     * Returns false after removing and true after adding. The clean name is passed on; for an
     * id-only match it is the id itself, which both add and remove also match against custom
     * scenario ids.
     */
    fun toggleStationInScenario(scenarioName: String, station: RadioStation): Boolean {
        val cleanName = scenarioName.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim()
        val activeScenarios = getScenariosContainingStation(station.id)
        
        // Custom scenarios are listed under their raw titles, which may carry an icon; the
        // add-to-scenario sheet names them by id.
        return if (activeScenarios.any { it.replace("[\\p{So}\\p{Sk}]".toRegex(), "").trim() == cleanName } ||
            _customScenarios.value.any { it.id == scenarioName && it.stations.any { s -> s.id == station.id } }) {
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
     * After the filter changes, the explore cache is dropped and the live playlist is filtered
     * again. If nothing is left, the filtered preset defaults replace it. The current index is not
     * adjusted.
     */
    fun setDomesticOnly(enabled: Boolean) {
        exclusionManager.setDomesticOnly(enabled)
        clearExploreCache()
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    /**
     * Same filter-again-with-fallback step as setDomesticOnly, after blocking this station.
     */
    fun blockStation(station: RadioStation) {
        exclusionManager.blockStation(station)
        clearExploreCache()
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    /**
     * Same filter-again-with-fallback step as setDomesticOnly, after blocking by name.
     */
    fun blockStationByName(name: String) {
        exclusionManager.blockStationByName(name)
        clearExploreCache()
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    /**
     * Only the explore cache is cleared; the playlist does not get the unblocked station back.
     */
    fun unblockStation(stationId: String) {
        exclusionManager.unblockStation(stationId)
        clearExploreCache()
    }

    fun clearAllBlockedStations() {
        exclusionManager.clearAllBlockedStations()
        clearExploreCache()
    }

    /**
     * Same filter-again-with-fallback step as setDomesticOnly, after blocking the tag.
     */
    fun blockTag(tag: String) {
        exclusionManager.blockTag(tag)
        clearExploreCache()
        val filtered = exclusionManager.filterStations(_playlist.value)
        _playlist.value = if (filtered.isEmpty()) {
            exclusionManager.filterStations(PresetsData.defaultStations)
        } else {
            filtered
        }
    }

    fun unblockTag(tag: String) {
        exclusionManager.unblockTag(tag)
        clearExploreCache()
    }


    fun removeFromHistory(stationId: String) {
        favoritesRepo.removeFromHistory(stationId)
    }

    fun clearHistory() {
        favoritesRepo.clearHistory()
    }

    /**
     * Fetches up to 80 China stations and appends those whose id and trimmed name are both new to
     * the playlist; for example, a station with a new id but the same name as a preset is skipped.
     * The playlist is read after the request finishes, whatever scenario is selected by then, and
     * a failed request changes nothing.
     */
    private fun expandPlaylistWithChinaStations() {
        viewModelScope.launch {
            val result = api.getChinaStations(80)
            if (result.isSuccess) {
                val extra = exclusionManager.filterStations(result.getOrThrow())
                if (extra.isNotEmpty()) {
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

    /**
     * On success, stores province and city and builds the label; a city equal to the province
     * appears only once, so 北京 with 北京 shows "本地 (北京)". A null result resets the label but keeps
     * the previous province and city.
     */
    private fun detectLocalLocation() {
        viewModelScope.launch {
            val loc = IpLocationService.detectLocation()
            if (loc != null) {
                _detectedProvince.value = loc.province
                _detectedCity.value = loc.city
                val provinceStr = loc.province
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

    /**
     * Each name is trimmed and then each listed suffix is removed in turn, at most once each; for
     * example, 广东省 becomes 广东 and 海淀区 becomes 海淀. The generic 通用 city choices become null. The
     * preset list is built as in getBaseStationsForScenario, replaces the playlist and plays index
     * 0, then network additions load in the background.
     */
    fun loadLocalScenarioStations(targetProvince: String?, targetCity: String?) {
        val province = targetProvince
            ?.trim()
            ?.removeSuffix("省")
            ?.removeSuffix("市")
            ?.removeSuffix("自治区")
            ?.removeSuffix("特别行政区")
        val rawCity = targetCity
            ?.trim()
            ?.removeSuffix("市")
            ?.removeSuffix("地区")
            ?.removeSuffix("区")
            ?.removeSuffix("县")
        val city = if (rawCity == "全城通用" || rawCity == "全省通用" || rawCity == "全区通用") null else rawCity

        val initialStations = mutableListOf<RadioStation>()
        if (!city.isNullOrBlank()) {
            initialStations.addAll(PresetsData.findStationsByCity(city))
        }
        if (!province.isNullOrBlank()) {
            val existingIds = initialStations.map { it.id }.toSet()
            initialStations.addAll(
                PresetsData.findStationsByProvince(province).filter { it.id !in existingIds }
            )
        }
        if (initialStations.isEmpty()) {
            initialStations.addAll(PresetsData.nationalStations)
        }

        // If every station is filtered out, the playlist becomes empty and nothing new plays, but
        // the background load still runs.
        val filtered = exclusionManager.filterStations(initialStations)
        _playlist.value = filtered
        if (filtered.isNotEmpty()) {
            playStationAtIndex(0)
            updateSavedPlaylistIfMemoryEnabled()
        }

        viewModelScope.launch {
            loadLocalScenarioStationsInBackground(province, city)
        }
    }

    /**
     * 本地场景的网络补充：本省专线与公网电台追加到播单末尾 (本市的在前)，不打断正在播放的电台
     */
    private suspend fun loadLocalScenarioStationsInBackground(province: String?, city: String?) {
        // A blank province returns with no change. Dedicated stations are always requested first;
        // the public API adds up to 80 more unless the mode is DEDICATED_ONLY, and an API failure
        // counts as an empty list.
        if (province.isNullOrBlank()) return
        var found = DedicatedSourceManager.getStationsByProvince(province)
        if (DedicatedSourceManager.currentSourceMode != StreamSourceMode.DEDICATED_ONLY) {
            found = found + api.getChinaStationsByProvince(province, 80).getOrElse { emptyList() }
        }
        val current = _playlist.value
        val existingIds = current.map { it.id }.toSet()
        // Duplicates by id and stations already in the playlist are removed. The sort by a Boolean
        // key is stable, so each group keeps its source order.
        val newItems = exclusionManager.filterStations(found).distinctBy { it.id }.filter { it.id !in existingIds }
            .sortedByDescending { !city.isNullOrBlank() && it.name.contains(city) }
        // A scenario switched meanwhile keeps its own playlist.
        if (newItems.isNotEmpty() && _selectedScenario.value.contains("本地")) {
            _playlist.value = current + newItems
            updateSavedPlaylistIfMemoryEnabled()
        }
    }

    /**
     * The scenario is set first so that later playStationAtIndex calls see 随机漫游 and request more
     * batches. Picks 20 shuffled presets that were not played recently, or the default stations
     * when every preset is recent, plays index 0, then appends a network batch.
     */
    fun startRandomRoaming() {
        viewModelScope.launch {
            _selectedScenario.value = "随机漫游"
            _isSearching.value = true
            
            val unseenLocals = PresetsData.allStations.filter { it.id !in recentRoamingIds }
            val shuffledLocals = unseenLocals.shuffled()
            val selected = if (shuffledLocals.isNotEmpty()) {
                shuffledLocals.take(20)
            } else {
                // 如果全库耗尽，回退至精选推荐
                PresetsData.defaultStations
            }.toMutableList()
            
            _playlist.value = exclusionManager.filterStations(selected)
            
            if (_playlist.value.isNotEmpty()) {
                playStationAtIndex(0)
            }
            _isSearching.value = false

            appendRandomRoamingBatch()
        }
    }

    /**
     * Picks one random tag and requests 40 stations, by search in domestic-only mode and by tag
     * lookup otherwise. Candidates must be neither recently played nor already in the playlist;
     * presets and network results are pooled, shuffled and capped at 15. A failed request leaves
     * only presets in the pool.
     */
    fun appendRandomRoamingBatch() {
        viewModelScope.launch {
            val tags = listOf("流行", "rock", "jazz", "民谣", "ambient", "古典", "chill", "classic", "hits", "cpop")
            val tag = tags.random()
            
            val result = if (exclusionManager.isDomesticOnly.value) api.searchStations(tag, limit = 40) else api.getStationsByTag(tag, 40)
            val radioBrowserStations = if (result.isSuccess) exclusionManager.filterStations(result.getOrThrow()) else emptyList()
            val existingIds = _playlist.value.map { it.id }.toSet()
            
            val mergedCandidates = (PresetsData.allStations.filter { it.id !in recentRoamingIds && it.id !in existingIds } + 
                                    radioBrowserStations.filter { it.id !in recentRoamingIds && it.id !in existingIds })
                                    .shuffled()
                                    .take(15)
            
            if (mergedCandidates.isNotEmpty()) {
                // Appends to whatever playlist is current when the request finishes.
                _playlist.value = _playlist.value + mergedCandidates
            }
        }
    }
    
    /**
     * With favorites, plays the start station's position, or 0 when it is not found. Without
     * favorites, falls back to the filtered defaults. The favorites list itself is not passed
     * through the exclusion filter.
     */
    fun playFavoritesPlaylist(startStation: RadioStation? = null) {
        val favs = favoriteStations.value
        if (favs.isNotEmpty()) {
            _selectedScenario.value = "我的收藏"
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

    /**
     * Matches in a fixed priority: favorites, custom scenarios, saved overrides, then built-in
     * keywords tested with contains in the order below, where the first match wins. Most built-in
     * branches set presets and play index 0 at once, then launch a search whose results with new
     * ids are appended without interrupting playback.
     */
    fun selectScenario(scenario: String) {
        val cleanTitle = scenario.replace(Regex("[\\p{So}\\p{Sk}]"), "").trim()
        _selectedScenario.value = cleanTitle

        // 剥离图标后快速匹配场景
        if (cleanTitle == "我的收藏" || cleanTitle.contains("收藏")) {
            playFavoritesPlaylist()
            return
        }

        // 1. 检查自定义场景
        val customMatch = _customScenarios.value.find {
            // A custom scenario matches by stripped title, raw id or raw title.
            val customClean = it.title.replace(Regex("[\\p{So}\\p{Sk}]"), "").trim()
            customClean == cleanTitle || it.id == scenario || it.title == scenario
        }
        if (customMatch != null) {
            // A non-empty filtered station list plays directly; otherwise the scenario's query is
            // searched, or its title when the query is blank.
            if (customMatch.stations.isNotEmpty()) {
                val filtered = exclusionManager.filterStations(customMatch.stations)
                if (filtered.isNotEmpty()) {
                    _playlist.value = filtered
                    playStationAtIndex(0)
                    return
                }
            }
            viewModelScope.launch {
                _isSearching.value = true
                val searchQuery = customMatch.query.takeIf { it.isNotBlank() } ?: customMatch.title
                // 关键字匹配电台
                val localStations = PresetsData.findStationsByKeyword(searchQuery.trim())
                val filteredLocal = exclusionManager.filterStations(localStations)
                // Matching presets play at once. The network result later replaces the playlist
                // with presets first and new API stations after them, and starts playback only
                // when no preset matched, so a playing preset is not restarted.
                if (filteredLocal.isNotEmpty()) {
                    _playlist.value = filteredLocal
                    playStationAtIndex(0)
                }
                
                val domestic = exclusionManager.isDomesticOnly.value
                val res = api.searchStations(searchQuery.trim(), domestic, 60)
                if (res.isSuccess) {
                    val filteredApi = exclusionManager.filterStations(res.getOrThrow())
                    val combined = (filteredLocal + filteredApi).distinctBy { it.id }
                    if (combined.isNotEmpty()) {
                        _playlist.value = combined
                        updateSavedPlaylistIfMemoryEnabled()
                        if (filteredLocal.isEmpty()) {
                            playStationAtIndex(0)
                        }
                    }
                }
                _isSearching.value = false
            }
            return
        }

        // 2. 检查场景专属电台覆盖
        val override = _scenarioStationOverrides.value[cleanTitle]
        // An empty or fully filtered override falls through to the built-in branches.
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
                // Also matches the exact title 每日发现.
                startRandomRoaming()
            }
            cleanTitle.contains("路况") || cleanTitle.contains("交通") -> {
                // 交通场景：先播内置预设，再补充搜索到的交通类电台
                _playlist.value = exclusionManager.filterStations(PresetsData.trafficStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("交通", domestic, 40)
                    if (res.isSuccess) {
                        // Search results are kept only if the name or tags mention traffic, in
                        // Chinese or in English.
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
                            s.contains("交通") || s.contains("路况") || s.contains("traffic")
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
            cleanTitle.contains("潮流通勤") || cleanTitle.contains("通勤") -> {
                // 通勤场景：内置预设，再补充流行电台（排除新闻、助眠、交通类）
                _playlist.value = exclusionManager.filterStations(PresetsData.commuteStations)
                playStationAtIndex(0)
                viewModelScope.launch {
                    val domestic = exclusionManager.isDomesticOnly.value
                    val res = api.searchStations("流行", domestic, 40)
                    if (res.isSuccess) {
                        // Pop search results lose anything that mentions news, sleep or traffic.
                        val extra = exclusionManager.filterStations(res.getOrThrow()).filter {
                            val s = (it.name + " " + it.tags).lowercase()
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
                        // Light-music results lose news, rock, opera and talk stations.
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
                    // Focus extras come from a jazz tag lookup, which does not use the
                    // domestic-only setting.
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
                        // News extras pass only through the exclusion filter, with no keyword
                        // check.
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
                    val res = api.searchStations("rock", limit = 40)
                    if (res.isSuccess) {
                        // Rock extras lose news, talk, sleep and ambient stations.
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
            // The world scenario plays its presets only, with no network additions.
            cleanTitle.contains("环球") -> {
                _playlist.value = exclusionManager.filterStations(PresetsData.worldStations)
                playStationAtIndex(0)
            }
            cleanTitle.contains("本地") -> {
                // 按自定义地区或检测到的省市加载本地电台
                val targetProv = if (_isCustomRegionEnabled.value) _userSelectedProvince.value else _detectedProvince.value
                val targetCity = if (_isCustomRegionEnabled.value) _userSelectedCity.value else _detectedCity.value
                // The region is chosen as in getBaseStationsForScenario; loadLocalScenarioStations
                // handles playback and the background loading.
                loadLocalScenarioStations(targetProv, targetCity)
            }
            else -> {
                // Any title that matches nothing, including 精选推荐, plays the featured presets and
                // then appends China stations.
                _playlist.value = exclusionManager.filterStations(PresetsData.featuredStations)
                playStationAtIndex(0)
                // 默认推荐电台，并扩充国内电台
                expandPlaylistWithChinaStations()
            }
        }
    }


    /**
     * Replaces the playlist with up to 100 country stations that are not passed through the
     * exclusion filter. An empty or failed result keeps the current playlist, although the
     * scenario label has already changed to the country.
     */
    fun selectCountry(country: String) {
        viewModelScope.launch {
            _selectedScenario.value = country
            _isSearching.value = true
            val result = api.getStationsByCountry(country, 100)
            if (result.isSuccess) {
                val newList = result.getOrNull() ?: emptyList()
                if (newList.isNotEmpty()) {
                    _playlist.value = newList
                    playStationAtIndex(0)
                }
            }
            _isSearching.value = false
        }
    }

    /**
     * Turning sleep mode on with no running timer starts a 30-minute timer; turning it off does
     * not cancel a running timer.
     */
    fun toggleSleepMode() {
        _isSleepModeActive.value = !_isSleepModeActive.value
        if (_isSleepModeActive.value && sleepTimerSeconds.value == null) {
            // 设置默认 30 分钟定时
            setSleepTimer(30)
        }
    }

    /**
     * Shared play path for almost every loader; an invalid index is ignored. It stops local
     * recording playback, applies the favorite flag and custom name, plays, adds to history, and
     * moves the id to the newest end of the roaming queue, dropping the oldest above 200. In
     * roaming, index 17 of 20 (at least size minus 4) requests another batch. The neighbors at
     * index ±1 are warmed up without wrap-around, then memory is saved.
     */
    fun playStationAtIndex(index: Int) {
        val list = _playlist.value
        if (index in list.indices) {
            localRecordingPlayer.stop()
            _currentIndex.value = index
            val station = list[index]
            val isFav = favoritesRepo.isFavorite(station.id)
            val currentStation = favoritesRepo.applyCustomName(
                station.copy(isFavorite = isFav)
            )
            player.playStation(currentStation)
            
            favoritesRepo.addToHistory(currentStation)
            recentRoamingIds.remove(station.id)
            recentRoamingIds.addLast(station.id)
            if (recentRoamingIds.size > 200) {
                recentRoamingIds.removeFirst()
            }
            
            // 随机漫游模式下播放到接近列表尾部的电台时，自动追加下一批电台
            if (
                _selectedScenario.value.contains("随机漫游") &&
                index >= list.size - 4
            ) {
                appendRandomRoamingBatch()
            }
            
            // 预热相邻电台的数据流，减少切台时的缓冲等待
            val adjacentStreams = arrayOf(
                list.getOrNull(index - 1),
                list.getOrNull(index + 1)
            ).filterNotNull()
            player.warmUpAdjacentStations(adjacentStreams)
            savePlaybackMemory(currentStation, _selectedScenario.value, list, index)
        }
    }

    /**
     * Same as playStationAtIndex but prepares instead of playing, and skips the local-player stop,
     * the roaming queue and batch appends.
     */
    fun prepareStationAtIndex(index: Int) {
        val list = _playlist.value
        if (index !in list.indices) return

        _currentIndex.value = index
        val station = list[index]
        val isFav = favoritesRepo.isFavorite(station.id)
        val currentStation = favoritesRepo.applyCustomName(station.copy(isFavorite = isFav))
        player.prepareStation(currentStation)
        favoritesRepo.addToHistory(currentStation)

        val adjacentStreams = arrayOf(
            list.getOrNull(index - 1),
            list.getOrNull(index + 1)
        ).filterNotNull()
        player.warmUpAdjacentStations(adjacentStreams)
        savePlaybackMemory(currentStation, _selectedScenario.value, list, index)
    }

    /**
     * Updates the repository first so that applyCustomName sees the new name, then refreshes the
     * playlist entry and the player's title when the station is in the playlist.
     */
    fun renameFavoriteStation(stationId: String, newName: String?) {
        favoritesRepo.setCustomStationName(stationId, newName)
        val updatedList = _playlist.value.toMutableList()
        val index = updatedList.indexOfFirst { it.id == stationId }
        if (index != -1) {
            val updatedStation = favoritesRepo.applyCustomName(updatedList[index])
            updatedList[index] = updatedStation
            _playlist.value = updatedList
            player.updateStationName(stationId, updatedStation.name)
        }
    }

    /**
     * Moves the current index to the playing station's new position; if that station is not in the
     * new list, the old index stays.
     */
    fun reorderPlaylist(newList: List<RadioStation>) {
        _playlist.value = newList
        val currentPlayingId = playerState.value.currentStation?.id
        if (currentPlayingId != null) {
            val newIndex = newList.indexOfFirst { it.id == currentPlayingId }
            if (newIndex != -1) {
                _currentIndex.value = newIndex
            }
        }
        updateSavedPlaylistIfMemoryEnabled()
    }

    /**
     * Plays an existing entry found by id; an unknown station is appended to the end and played
     * there.
     */
    fun playStation(station: RadioStation) {
        val currentList = _playlist.value.toMutableList()
        var index = currentList.indexOfFirst { it.id == station.id }
        if (index == -1) {
            currentList.add(station)
            _playlist.value = currentList
            index = currentList.lastIndex
        }
        playStationAtIndex(index)
    }

    /**
     * Replaces the playlist with the whole explore list so that next and previous move through
     * explore results; a station not in that list starts at 0.
     */
    fun playStationFromExplore(station: RadioStation) {
        val explore = _exploreStations.value
        if (explore.isNotEmpty()) {
            _playlist.value = explore
            val index = explore.indexOfFirst { it.id == station.id }
            playStationAtIndex(if (index >= 0) index else 0)
        } else {
            playStation(station)
        }
    }

    /**
     * Wraps after the last station; for example, index 9 of 10 goes to 0. In roaming, a batch is
     * requested at either of the last two positions, but it arrives later, so this step still uses
     * the current size.
     */
    fun nextStation() {
        val list = _playlist.value
        if (list.isNotEmpty()) {
            if (_selectedScenario.value.contains("随机漫游") && _currentIndex.value >= list.size - 2) {
                appendRandomRoamingBatch()
            }
            val nextIndex = (_currentIndex.value + 1) % list.size
            playStationAtIndex(nextIndex)
        }
    }

    fun previousStation() {
        val list = _playlist.value
        if (list.isNotEmpty()) {
            // Index 0 wraps to the last station.
            val prevIndex = if (_currentIndex.value - 1 < 0) list.size - 1 else _currentIndex.value - 1
            playStationAtIndex(prevIndex)
        }
    }

    fun togglePlayPause() {
        player.togglePlayPause()
    }

    fun toggleFavoriteCurrent() {
        val current = playerState.value.currentStation ?: return
        toggleFavorite(current)
    }

    fun toggleFavorite(station: RadioStation) {
        // The state returned by the repository is used for both the player and the playlist copy.
        val isFavorite = favoritesRepo.toggleFavorite(station)
        player.updateFavoriteStatus(station.id, isFavorite)
        
        // 同步更新列表里的收藏状态
        val currentList = _playlist.value
        val targetIndex = currentList.indexOfFirst { it.id == station.id }
        if (targetIndex >= 0) {
            val mutableList = currentList.toMutableList()
            mutableList[targetIndex] = mutableList[targetIndex].copy(isFavorite = isFavorite)
            _playlist.value = mutableList
        }
    }

    fun toggleRecording() {
        // Needs a current station. The recorder's own flag decides whether to stop or to start.
        val current = playerState.value.currentStation ?: return
        if (recorderManager.isRecording.value) {
            recorderManager.stopRecording()
        } else {
            recorderManager.startRecording(current)
        }
    }

    /**
     * 获取识别出的单曲浮窗数据流
     */
    fun getFloatingRecognizedSong(): StateFlow<RecognizedSong?> = floatingRecognizedSong

    /**
     * 在主线程显示 Toast
     */
    fun showToast(message: String) {
        // Posts to the main dispatcher so the method can be called from any thread.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // 显示失败时静默忽略
            }
        }
    }

    /**
     * 关闭识别单曲浮窗
     */
    fun dismissFloatingRecognizedSong() {
        _floatingRecognizedSong.value = null
    }

    /**
     * 识曲开关：正在识别时停止，否则按播放状态选择电台流或麦克风开始识别
     */
    fun startSilentRecognition() {
        // Sampling, fingerprinting and cloud querying count as active; in those states this call
        // stops recognition instead of starting it.
        val currentState = recognitionState.value
        val isActive = currentState is RecognitionState.Sampling || 
                       currentState is RecognitionState.Fingerprinting || 
                       currentState is RecognitionState.QueryingCloud

        if (isActive) {
            recognitionManager.resetState()
            showToast("已停止识曲")
            return
        }
        
        // Resets before starting so that an earlier result or error is cleared.
        recognitionManager.resetState()
        
        // 根据当前播放状态选择识别来源，优先使用当前电台流
        val currentStation = playerState.value.currentStation
        val isPlaying = playerState.value.status == PlaybackStatus.PLAYING
        // RADIO_STREAM needs both PLAYING status and a current station; otherwise the microphone
        // is used and a toast says so.
        val mode = if (isPlaying && currentStation != null) {
            RecognitionMode.RADIO_STREAM
        } else {
            showToast("当前广播未播放，正在启用麦克风环境识曲")
            RecognitionMode.MICROPHONE
        }
        
        // 更新识别模式
        _currentRecognitionMode.value = mode
        
        startMusicRecognition(mode)
    }

    fun openMusicRecognition(preferredMode: RecognitionMode? = null) {
        // An explicit mode takes priority over the playback check; the dialog opens and
        // recognition starts in the same call.
        val mode = preferredMode ?: if (
            playerState.value.status == PlaybackStatus.PLAYING &&
            playerState.value.currentStation != null
        ) {
            RecognitionMode.RADIO_STREAM
        } else {
            RecognitionMode.MICROPHONE
        }

        // 先记录识别模式并显示弹窗
        _currentRecognitionMode.value = mode
        _showRecognitionDialog.value = true

        // 打开弹窗后立即开始识别
        startMusicRecognition(mode)
    }

    fun closeMusicRecognition() {
        _showRecognitionDialog.value = false
        recognitionManager.resetState()
    }

    /**
     * RADIO_STREAM without a current station falls back to MICROPHONE and records that mode.
     */
    fun startMusicRecognition(mode: RecognitionMode) {
        _currentRecognitionMode.value = mode
        if (mode == RecognitionMode.RADIO_STREAM) {
            val current = playerState.value.currentStation
            if (current != null) {
                recognitionManager.recognizeCurrentStation(current) // 电台直连采样
            } else {
                _currentRecognitionMode.value = RecognitionMode.MICROPHONE
                recognitionManager.recognizeFromMicrophone() // 麦克风周围环境识别
            }
        } else {
            recognitionManager.recognizeFromMicrophone() // 麦克风周围环境识别
        }
    }

    fun applyRecognizedSongToNowPlaying(song: RecognizedSong) {
        // Builds the text as title, a spaced hyphen, then artist, for example "Song - Artist".
        val nowPlayingText = "${song.title} - ${song.artist}"
        player.updateNowPlayingTitle(nowPlayingText)
    }

    fun deleteRecognizedSong(id: String) {
        recognitionManager.deleteSong(id)
    }

    fun clearRecognitionHistory() {
        recognitionManager.clearHistory()
    }

    fun setSleepTimer(minutes: Int) {
        // Zero or negative minutes cancel the timer; positive minutes start it.
        if (minutes <= 0) {
            sleepTimer.cancelTimer()
        } else {
            sleepTimer.startTimer(minutes)
        }
    }


    /**
     * Runs once on IO at startup. The 全国精选 entry merges the filtered defaults with national
     * dedicated stations, fetching them when none are cached, and becomes the explore list only if
     * that list is still empty. Each themed tag gets keyword-matched presets merged with cached
     * dedicated matches. Finally the chosen or detected province is cached under its short name.
     */
    private fun prewarmExploreCache() {
        viewModelScope.launch(Dispatchers.IO) {
            var defaults = exclusionManager.filterStations(PresetsData.defaultStations)
            // 预热全国精选缓存（含专属源）
            val preNational = DedicatedSourceManager.cachedNationalStations.ifEmpty {
                DedicatedSourceManager.getNationalStations()
            }
            if (preNational.isNotEmpty()) {
                defaults = DedicatedSourceManager.mergeWithDedicatedStations(defaults, preNational)
            }
            exploreStationCache["全国精选"] = defaults
            if (_exploreStations.value.isEmpty()) {
                _exploreStations.value = defaults
            }

            val tags = listOf(
                "央视伴音" to listOf("CCTV", "央视", "伴音"),
                "国家广播" to listOf("CNR", "CRI", "中国之声", "环球资讯", "华语环球"),
                "热门流行" to listOf("流行", "音乐", "金曲", "潮声", "pop", "cpop"),
                "实时新闻" to listOf("新闻", "资讯", "联播", "权威", "news"),
                "交通出行" to listOf("交通", "路况", "畅通", "交广", "出行", "traffic"),
                "经典老歌" to listOf("经典", "岁月", "典藏", "老歌", "金曲", "oldies"),
                "轻音助眠" to listOf("助眠", "轻音乐", "舒缓", "纯净", "冥想", "ambient", "chill"),
                "流行音乐" to listOf("流行", "音乐", "金曲", "动感", "飞扬", "pop", "cpop"),
                "新闻资讯" to listOf("新闻", "资讯", "权威", "早新闻", "联播", "news"),
                "交通路况" to listOf("交通", "路况", "交广", "畅通", "出行", "traffic"),
                "财经经济" to listOf("财经", "经济", "股市", "商业", "第一财经", "finance"),
                "华语经典" to listOf("经典", "岁月", "典藏", "老歌", "华语", "oldies"),
                "文艺戏剧" to listOf("文艺", "戏曲", "梨园", "剧场", "京剧", "百家"),
                "粤语名声" to listOf("粤语", "南粤", "大湾区", "珠江", "香港", "cantopop")
            )
            // A tag with no stations gets no cache entry, so its loader goes to the network later.
            for ((tag, keywords) in tags) {
                var stations = exclusionManager.filterStations(PresetsData.findStationsByKeywords(keywords))
                val matchedDedicated = DedicatedSourceManager.searchCachedDedicatedStations(keywords)
                if (matchedDedicated.isNotEmpty()) {
                    stations = DedicatedSourceManager.mergeWithDedicatedStations(stations, matchedDedicated)
                }
                if (stations.isNotEmpty()) {
                    exploreStationCache[tag] = stations
                }
            }
            // A province the user picked wins over the detected one; the cache is keyed by the
            // short province name (广东省 → 广东), as the explore province tags look it up.
            val province = _userSelectedProvince.value ?: _detectedProvince.value
            if (!province.isNullOrBlank()) {
                val localStations = exclusionManager.filterStations(PresetsData.findStationsByProvince(province))
                if (localStations.isNotEmpty()) {
                    exploreStationCache[PresetsData.shortProvinceName(province)] = localStations
                }
            }
        }
    }

    /**
     * Without forceRefresh, a cached non-empty 全国精选 list is shown and nothing is fetched.
     * Otherwise the defaults merged with cached dedicated stations show first. National dedicated
     * stations are fetched when none were cached and the mode is not PUBLIC_ONLY. DEDICATED_ONLY
     * stops there; other modes append up to 100 China stations with new ids and merge again with
     * the early dedicated list.
     */
    fun loadExploreInitial(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _currentExploreTag.value = "全国精选"
            if (!forceRefresh) {
                val cached = exploreStationCache["全国精选"]
                if (!cached.isNullOrEmpty()) {
                    _exploreStations.value = cached
                    _isSearching.value = false
                    return@launch
                }
            }
            var initialNational = exclusionManager.filterStations(PresetsData.defaultStations)
            // 全国精选接入专属源
            val earlyNational = DedicatedSourceManager.cachedNationalStations
            if (earlyNational.isNotEmpty()) {
                initialNational = DedicatedSourceManager.mergeWithDedicatedStations(initialNational, earlyNational)
            }
            if (initialNational.isNotEmpty()) {
                _exploreStations.value = initialNational
                exploreStationCache["全国精选"] = initialNational
                _isSearching.value = false
            } else {
                _isSearching.value = true
            }

            // 如果缓存为空且专属源会参与聚合，异步拉取全国专属源
            if (earlyNational.isEmpty() && DedicatedSourceManager.currentSourceMode != StreamSourceMode.PUBLIC_ONLY) {
                val fetchedNational = DedicatedSourceManager.getNationalStations()
                if (fetchedNational.isNotEmpty()) {
                    val merged = DedicatedSourceManager.mergeWithDedicatedStations(_exploreStations.value, fetchedNational)
                    _exploreStations.value = merged
                    exploreStationCache["全国精选"] = merged
                    _isSearching.value = false
                }
            }

            if (DedicatedSourceManager.currentSourceMode == StreamSourceMode.DEDICATED_ONLY) {
                _isSearching.value = false
                return@launch
            }

            val chinaResult = api.getChinaStations(100)
            if (chinaResult.isSuccess) {
                val extra = exclusionManager.filterStations(chinaResult.getOrThrow())
                if (extra.isNotEmpty()) {
                    val existingIds = _exploreStations.value.map { it.id }.toSet()
                    var combined = _exploreStations.value + extra.filter { it.id !in existingIds }
                    if (earlyNational.isNotEmpty()) {
                        combined = DedicatedSourceManager.mergeWithDedicatedStations(combined, earlyNational)
                    }
                    _exploreStations.value = combined
                    exploreStationCache["全国精选"] = combined
                }
            }
            _isSearching.value = false
        }
    }


    /**
     * Blank queries are ignored; the search task gets this view model and runs in viewModelScope.
     */
    fun searchOnline(query: String) {
        if (query.isBlank()) return
        viewModelScope.launch { SearchOnlineTask(query, this@MainViewModel)() }
    }

    /**
     * Sets both the query and the tag label before the search starts.
     */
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
        // A cache hit returns at once. Otherwise keyword presets show first, then up to 100 tag
        // results are merged after them by id and the combined list is cached. A failed request
        // leaves the presets shown but not cached.
        viewModelScope.launch {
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
            if (localDisplay.isNotEmpty()) {
                _exploreStations.value = localDisplay
                _isSearching.value = false
            }

            // 2. 然后网络获取覆盖
            val result = api.getStationsByTag(tag, limit = 100)
            if (result.isSuccess) {
                val rawFetch = result.getOrThrow()
                val fetched = exclusionManager.filterStations(rawFetch)
                val combined = (localDisplay + fetched).distinctBy { it.id }
                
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
        // Order: cache, province tags, country tags, the 全国精选 tag, then a preset keyword search
        // with cached dedicated matches, then the public API. The query text follows the tag title
        // even though the searches below use searchTerms.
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
            if (tagItem.isProvince) {
                fetchProvinceStations(tagItem.title)
                return@launch
            }
            // 国家 Tag 改走 Country API
            if (tagItem.isCountry) {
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
                exploreStationCache[tagItem.title] = localDisplay
                _isSearching.value = false

            } else {
                _isSearching.value = true
            }
            
            // 纯专属源模式不走公网
            if (com.belnevio.fm.data.local.DedicatedSourceManager.currentSourceMode == com.belnevio.fm.data.model.StreamSourceMode.DEDICATED_ONLY) {
                _isSearching.value = false
                return@launch
            }
            
            // 2. 网络 API 搜索
            val durationMax = exclusionManager.isDomesticOnly.value
            // The domestic-only flag is passed as this argument, with a limit of 80 results.
            val result = api.searchStationsWithTerms(tagItem.searchTerms, durationMax, limit = 80)
            
            if (result.isSuccess) {
                val apiResults = result.getOrThrow()
                val filterApiResults = exclusionManager.filterStations(apiResults)
                // Presets stay ahead of API results, and dedicated matches are merged once more
                // after combining.
                var combined = (localDisplay + filterApiResults).distinctBy { it.id }
                
                // 合并专属源
                var finalCombined = combined
                if (matchedDedicated.isNotEmpty()) {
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
        // A successful but empty result still replaces the explore list and is cached as empty;
        // because empty entries count as cache misses, the next call fetches again.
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
                
                _exploreStations.value = filterApiResults
                exploreStationCache[country] = filterApiResults
            }
            _isSearching.value = false
        }
    }

    /**
     * Three steps, each showing the list as soon as it has entries: presets merged with cached
     * dedicated stations; a dedicated fetch when none were cached and the mode is not PUBLIC_ONLY;
     * then a public query unless the mode is DEDICATED_ONLY. Public results are appended by id
     * without moving earlier stations.
     */
    fun fetchProvinceStations(province: String) {
        viewModelScope.launch {
            // 缓存——同一省份不重复加载
            val cachedStations = exploreStationCache[province]
            if (!cachedStations.isNullOrEmpty()) {
                _exploreStations.value = cachedStations
                _isSearching.value = false
                return@launch
            }

            // Step 1: 本地精选 — 先显示可听频道
            var currentStations = exclusionManager.filterStations(
                PresetsData.findStationsByProvince(province)
            )
            // 动态专属频道优先合并（优先级最高）
            val dedicatedStations = DedicatedSourceManager.getCachedStationsByProvince(province)
            if (dedicatedStations.isNotEmpty()) {
                currentStations = DedicatedSourceManager.mergeWithDedicatedStations(currentStations, dedicatedStations)
            }
            if (currentStations.isNotEmpty()) {
                _exploreStations.value = currentStations
                _isSearching.value = false
            } else {
                _isSearching.value = true
            }

            // Step 2: 专属频道加载（无已缓存专属频道且非仅公网模式时）
            if (dedicatedStations.isEmpty() && DedicatedSourceManager.currentSourceMode != StreamSourceMode.PUBLIC_ONLY) {
                val dedicated = DedicatedSourceManager.getStationsByProvince(province)
                if (dedicated.isNotEmpty()) {
                    currentStations = DedicatedSourceManager.mergeWithDedicatedStations(currentStations, dedicated)
                    _exploreStations.value = exclusionManager.filterStations(currentStations)
                    exploreStationCache[province] = _exploreStations.value
                    _isSearching.value = false
                }
            }

            // Step 2b: 公网查询（非仅专属模式时）
            if (DedicatedSourceManager.currentSourceMode != StreamSourceMode.DEDICATED_ONLY) {
                val apiGdResult = api.getChinaStationsByProvince(province, 80)
                if (apiGdResult.isSuccess) {
                    val apiGoodStations = exclusionManager.filterStations(apiGdResult.getOrThrow())
                    // 追加新站（仅追加Step1中没有的新发现，不移动已有频道顺序）
                    val merged = (currentStations + apiGoodStations).distinctBy { it.id }
                    if (merged.isNotEmpty()) {
                        _exploreStations.value = merged
                        exploreStationCache[province] = merged
                    }
                }
            }

            // 结果非空时缓存，防止重复加载
            if (_exploreStations.value.isNotEmpty()) {
                exploreStationCache[province] = _exploreStations.value
            }

            // 搜索结束
            _isSearching.value = false
        }
    }

    /**
     * Switches the player's line first, then records activeLineIndex on the current station's
     * entry in both lists so the choice shows wherever the station is listed. With no current
     * station, only the player call happens.
     */
    fun switchLine(lineIndex: Int) {
        player.switchLine(lineIndex)
        val currentStation = playerState.value.currentStation ?: return
        // 更新 _playlist 中该电台的 lineIndex
        val currentPlaylist = _playlist.value
        val playlistIndex = currentPlaylist.indexOfFirst { it.id == currentStation.id }
        if (playlistIndex != -1) {
            _playlist.value = currentPlaylist.toMutableList().apply {
                set(playlistIndex, get(playlistIndex).copy(activeLineIndex = lineIndex))
            }
        }
        // 同时更新 _exploreStations（如果电台在发现列表中）
        val currentExplore = _exploreStations.value
        val exploreIndex = currentExplore.indexOfFirst { it.id == currentStation.id }
        if (exploreIndex != -1) {
            _exploreStations.value = currentExplore.toMutableList().apply {
                set(exploreIndex, get(exploreIndex).copy(activeLineIndex = lineIndex))
            }
        }
    }

    fun retryPlayback() {
        player.retryCurrentStation()
    }

    /**
     * Stops the player, timer, recording and media session service, then finishes every activity
     * in the task; a null activity still stops the rest.
     */
    fun quitApplication(activity: Activity?) {
        player.stop()
        sleepTimer.cancelTimer()
        recorderManager.stopRecording()
        DragonMediaSessionService.stopPlaybackAndService(getApplication())
        activity?.finishAffinity()
    }

    // 手动测速（发现列表非空时测发现列表，否则测播放列表）
    fun runSpeedTest() {
        // Tests the explore stations when any are shown, otherwise the playlist. Afterwards only
        // the playlist is sorted, and only when latency sorting is on.
        viewModelScope.launch {
            val stationsToTest = if (!_exploreStations.value.isEmpty()) { _exploreStations.value } else { _playlist.value }
            StationSpeedTester.batchTestStations(stationsToTest)
            if (_isSortByLatency.value) {
                sortPlaylistByLatency()
            }
        }
    }

    // 手动测速播放列表
    fun runPlaylistSpeedTest() {
        // Always sorts the playlist after testing, whether or not the sort toggle is on.
        viewModelScope.launch {
            val stations = _playlist.value
            StationSpeedTester.batchTestStations(stations)
            sortPlaylistByLatency()
        }
    }

    /**
     * Turning sorting on tests and sorts the playlist; turning it off leaves the current order.
     */
    fun toggleSortByLatency() {
        _isSortByLatency.value = !_isSortByLatency.value
        if (_isSortByLatency.value) {
            viewModelScope.launch {
                val stations = _playlist.value
                StationSpeedTester.batchTestStations(stations)
                sortPlaylistByLatency()
            }
        }
    }

    fun sortPlaylistByLatency() {
        val latencyMap = latencies.value
        val playing = _playlist.value.getOrNull(_currentIndex.value)
        val sorted = _playlist.value.sortedWith(
            // Untested (null) or failed stations go last, ties by name. Example:
            // {d: 80, a: 120, b: -1, c: none} sorts to d, a, b, c.
            compareBy(PlaylistLatencyFlag(latencyMap), PlaylistLatencyValue(latencyMap)).thenBy { it.name }
        )
        _playlist.value = sorted
        // The playing station keeps its mark: the index follows it to its sorted place.
        if (playing != null) _currentIndex.value = sorted.indexOf(playing)
    }

    /**
     * Same ordering rule as sortPlaylistByLatency, applied to the explore list; no index needs to
     * follow.
     */
    fun sortExploreByLatency() {
        val latencyMap = latencies.value
        val sorted = _exploreStations.value.sortedWith(
            compareBy(ExploreLatencyFlag(latencyMap), ExploreLatencyValue(latencyMap)).thenBy { it.name }
        )
        _exploreStations.value = sorted
    }

    // ===== 自定义频段功能 =====
    fun addCustomStation(name: String, url: String) {
        // The id is custom- plus the current time in milliseconds, and the same URL is used for
        // both fields. The station is saved to the repository and then played, which appends it to
        // the playlist.
        val station = RadioStation(
            id = "custom-${System.currentTimeMillis()}",
            name = name,
            urlResolved = url,
            url = url,
            tags = "自定义频段",
            country = "User Stream",
            frequency = 95.5f
        )
        favoritesRepo.addCustomStation(station)
        playStation(station)
    }

    // ===== 本地录音回放功能 =====
    fun deleteRecordedFile(file: RecordedFile) {
        // 如果正在播放该文件，先停止
        val currentFile = playingRecordedFile.value
        // Compares absolute paths, so a different RecordedFile object for the same file still
        // stops playback before deletion.
        if (currentFile?.file?.absolutePath == file.file.absolutePath) {
            localRecordingPlayer.stop()
        }
        recorderManager.deleteRecording(file.file)
    }

    fun playRecordedFile(file: RecordedFile) {
        // 停止在线播放
        player.pause()
        // The radio is only paused; in the other direction, playStationAtIndex stops the local
        // player.
        localRecordingPlayer.playFile(file)
    }

    fun toggleRecordedFilePlayPause() {
        localRecordingPlayer.togglePlayPause()
    }

    fun seekRecordedFile(posMs: Long) {
        localRecordingPlayer.seekTo(posMs)
    }

    fun setRecordedFileSpeed(speed: Float) {
        localRecordingPlayer.setSpeed(speed)
    }

    /**
     * Returns the speed the local player switched to.
     */
    fun cycleRecordedFileSpeed(): Float = localRecordingPlayer.cycleSpeed()

    fun stopRecordedFile() {
        localRecordingPlayer.stop()
    }

    fun refreshRecordings() {
        recorderManager.refreshRecordings()
    }

    override fun onCleared() {
        // Only the per-instance local player is released; the shared app services and the
        // media-session listeners set in init remain in place.
        super.onCleared()
        // 释放本地播放器资源
        localRecordingPlayer.release()
    }
}
