package com.belnevio.fm.ui.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.DragonFmApp
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.data.model.UpdateCheckResult
import com.belnevio.fm.ui.theme.ThemePreset
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Construction throws ClassCastException if the process Application is not DragonFmApp.
     */
    private val app = application as DragonFmApp
    private val player = app.player
    private val favoritesRepo = app.favoritesRepo
    private val recorderManager = app.recorderManager
    private val recognitionManager = app.recognitionManager
    private val sleepTimer = app.sleepTimer
    private val localRecordingPlayer = app.localRecordingPlayer
    private val api = app.api
    private val exclusionManager = app.exclusionManager

    /**
     * Decoding skips JSON keys the model lacks, so stored data with extra fields still parses.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Player state
    val playerState = player.playerState

    // --- Favorites ---
    val favoriteIds = favoritesRepo.favoriteIds.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet()
    )

    /**
     * WhileSubscribed(5000) keeps the upstream alive for 5 s after the last collector leaves, so a
     * short gap such as a screen rotation does not restart collection.
     */
    val favoriteStations = favoritesRepo.favoriteStations.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // --- History ---
    val historyList = favoritesRepo.historyList.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * Stations follow the history order. An entry shows only if its id is a favorite or a deleted
     * default favorite that is not blocked, so 3 history ids with one blocked yield 2 stations.
     */
    val historyStations = combine(
        favoriteStations, exclusionManager.blockedStations, exclusionManager.blockedTags, historyList
    ) { favs, blocked, blockedTags, history ->
        val allFavs = favs.toList()
        val delFavs = exclusionManager.getDeletedDefaultFavorites()
        // Default favorites the user deleted stay resolvable here, so their history entries do not
        // vanish with the favorite.
        val deletedDefaultStations = ScenarioStationCache.getOfflineStations(context = app).filter { it.stationuuid in delFavs }
        // A station is hidden if its uuid is a blocked key or any blocked tag occurs in its tags
        // text, case-insensitively. For example, the blocked tag "news" hides tags "Local
        // News,talk".
        val sourceStations = (allFavs + deletedDefaultStations).filter { 
            !blocked.containsKey(it.stationuuid) && !blockedTags.any { t -> it.tags.contains(t, ignoreCase = true) }
        }
        
        // associateBy keeps the last station per uuid, so a deleted default entry replaces a
        // favorite with the same id.
        val stationMap = sourceStations.associateBy { it.stationuuid }.toMutableMap()
        val imgCache = app.imageCache
        if (imgCache != null) {
            for (s in stationMap.values) {
                val cached = imgCache.getCached(s.stationuuid)
                // copy() swaps in the cached favicon without touching the station held by the
                // favorites flow.
                if (cached != null) stationMap[s.stationuuid] = s.copy(favicon = cached)
            }
        }
        
        // History ids with no matching station are dropped, not kept as empty slots.
        history.mapNotNull { stationMap[it] }
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // --- Custom Stations ---
    val customStations = combine(favoriteStations, exclusionManager.blockedStations, exclusionManager.blockedTags) { favs, blocked, blockedTags ->
        favs.filter { it.stationuuid.startsWith("custom-") && !blocked.containsKey(it.stationuuid) && !blockedTags.any { t -> it.tags.contains(t, ignoreCase = true) } }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // --- Recorded Files ---
    val recordedFiles = recorderManager.recordedFiles.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    val playingRecordedFile = recorderManager.playingFile


    // Local recording playback
    val isLocalRecordingPlaying = localRecordingPlayer.isPlaying
    val localRecordingPositionMs = localRecordingPlayer.positionMs
    val localRecordingDurationMs = localRecordingPlayer.durationMs
    val localRecordingSpeed = localRecordingPlayer.speed
    // --- Song Recognition ---
    val recognitionState = recognitionManager.state
    val recognitionHistory = recognitionManager.history

    private val _showRecognitionDialog = MutableStateFlow(false)
    val showRecognitionDialog = _showRecognitionDialog.asStateFlow()

    private val _currentRecognitionMode = MutableStateFlow(RecognitionMode.SHORT)
    val currentRecognitionMode = _currentRecognitionMode.asStateFlow()

    val isDomesticOnly = exclusionManager.isDomesticOnly
    val blockedStations = exclusionManager.blockedStations.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap()
    )
    val blockedTags = exclusionManager.blockedTags.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet()
    )

    // --- Recording Duration ---
    val isRecording = recorderManager.isRecording
    val recordingDurationSec = recorderManager.durationSec
    val sleepTimerSeconds = sleepTimer.remainingSeconds
    val selectedSleepMinutes = sleepTimer.selectedMinutes

    // Management Mode
    private val _playlist = MutableStateFlow<List<RadioStation>>(emptyList())
    val playlist = _playlist.asStateFlow()

    /**
     * -1 means no playlist entry is selected.
     */
    private val _currentIndex = MutableStateFlow(-1)
    val currentIndex = _currentIndex.asStateFlow()

    // --- Regional Scenarios ---
    private val _selectedScenario = MutableStateFlow("")
    val selectedScenario = _selectedScenario.asStateFlow()

    private val _customScenarios = MutableStateFlow<List<CustomScenarioMode>>(emptyList())
    val customScenarios = _customScenarios.asStateFlow()

    private val _deletedDefaultScenarios = MutableStateFlow<Set<String>>(emptySet())
    val deletedDefaultScenarios = _deletedDefaultScenarios.asStateFlow()

    // Recently roamed station IDs
    private val recentRoamingIds = ArrayDeque<String>()
    
    // --- Regional Detection (Dynamic) ---
    private val _detectedLocation = MutableStateFlow<String>("")
    val detectedLocation = _detectedLocation.asStateFlow()
    
    private val _detectedProvince = MutableStateFlow<String>("")
    val detectedProvince = _detectedProvince.asStateFlow()
    
    private val _detectedCity = MutableStateFlow<String>("")
    val detectedCity = _detectedCity.asStateFlow()

    // --- Sleep & Home ---
    private val _isSleepModeActive = MutableStateFlow(false)
    val isSleepModeActive = _isSleepModeActive.asStateFlow()

    private val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())
    val exploreStations = _exploreStations.asStateFlow()

    private val _radarSearchQuery = MutableStateFlow("")
    val radarSearchQuery = _radarSearchQuery.asStateFlow()
    
    private val _isSearching = MutableStateFlow(false)
    val isSearching = _isSearching.asStateFlow()

    // --- Explore Sub-Grouping ---
    private val exploreStationCache = ConcurrentHashMap<String, List<RadioStation>>()
    
    private val _currentExploreTag = MutableStateFlow<String>("")
    val currentExploreTag = _currentExploreTag.asStateFlow()
    
    private val _currentExploreGroupIndex = MutableStateFlow(0)
    val currentExploreGroupIndex = _currentExploreGroupIndex.asStateFlow()

    // --- Speed Test ---
    val latencies = app.latencyChecker.latencies.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap()
    )
    /**
     * This is the same flow as isSearching, so both report one shared flag.
     */
    val isSpeedTesting = _isSearching.asStateFlow()
    private val _isSortByLatency = MutableStateFlow(false)
    val isSortByLatency = _isSortByLatency.asStateFlow()

    // --- Preference ---
    private val prefs: SharedPreferences =
        application.getSharedPreferences("dragon_fm_prefs", Application.MODE_PRIVATE)

    /**
     * valueOf throws on a stored name that no longer matches a ThemePreset. runCatching falls back
     * to ARCTIC_NEUTRAL instead of crashing.
     */
    private val _currentTheme = MutableStateFlow(
        runCatching {
            ThemePreset.valueOf(prefs.getString("theme_preset", ThemePreset.ARCTIC_NEUTRAL.name) ?: ThemePreset.ARCTIC_NEUTRAL.name)
        }.getOrDefault(ThemePreset.ARCTIC_NEUTRAL)
    )
    val currentTheme = _currentTheme.asStateFlow()

    /**
     * An unknown stored mode name falls back to GLOBAL, the same way as the theme.
     */
    private val _streamSourceMode = MutableStateFlow(
        runCatching {
            StreamSourceMode.valueOf(prefs.getString("stream_source_mode", StreamSourceMode.GLOBAL.name) ?: StreamSourceMode.GLOBAL.name)
        }.getOrDefault(StreamSourceMode.GLOBAL)
    )
    val streamSourceMode = _streamSourceMode.asStateFlow()

    // --- Custom Region ---
    private val _userSelectedProvince = MutableStateFlow(prefs.getString("user_selected_province", "") ?: "")
    val userSelectedProvince = _userSelectedProvince.asStateFlow()

    /**
     * A null from getString collapses to "", the same value used when no city is stored.
     */
    private val _userSelectedCity = MutableStateFlow(prefs.getString("user_selected_city", "") ?: "")
    val userSelectedCity = _userSelectedCity.asStateFlow()

    private val _isCustomRegionEnabled = MutableStateFlow(prefs.getBoolean("is_custom_region_enabled", false))
    val isCustomRegionEnabled = _isCustomRegionEnabled.asStateFlow()

    // --- 高清活力模式（高速直出）---
    private val _isFastBuffer = MutableStateFlow(prefs.getBoolean("is_fast_buffer", false))
    val isFastBuffer = _isFastBuffer.asStateFlow()

    // --- 进入软件自动播放 ---
    private val _isAutoPlayOnLaunch = MutableStateFlow(prefs.getBoolean("is_auto_play_launch", false))
    val isAutoPlayOnLaunch = _isAutoPlayOnLaunch.asStateFlow()

    // --- Font Scale ---
    private val _fontScale = MutableStateFlow(prefs.getFloat("font_scale", 1.0f))
    val fontScale = _fontScale.asStateFlow()

    // --- Playback Memory ---
    private val _isPlaybackMemoryEnabled = MutableStateFlow(prefs.getBoolean("playback_memory_enabled", false))
    val isPlaybackMemoryEnabled = _isPlaybackMemoryEnabled.asStateFlow()

    // --- Cache Management ---
    private val _imageCacheSizeBytes = MutableStateFlow(0L)
    val imageCacheSizeBytes = _imageCacheSizeBytes.asStateFlow()

    // --- App Update ---
    private val updateManager = app.updateManager
    private val _updateCheckResult = MutableStateFlow<UpdateCheckResult>(UpdateCheckResult())
    val updateCheckResult = _updateCheckResult.asStateFlow()
    
    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState = _downloadState.asStateFlow()
    
    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog = _showUpdateDialog.asStateFlow()

    // --- Scenario Customization ---
    private val _scenarioStationOverrides = MutableStateFlow<Map<String, List<RadioStation>>>(emptyMap())
    val scenarioStationOverrides = _scenarioStationOverrides.asStateFlow()

    private val _scenarioOrder = MutableStateFlow<List<String>>(emptyList())
    val scenarioOrder = _scenarioOrder.asStateFlow()

    // --- Floating Recognition Info ---
    private val _floatingRecognizedSong = MutableStateFlow<RecognizedSong?>(null)
    val floatingRecognizedSong = _floatingRecognizedSong.asStateFlow()

    /**
     * This runs after every property initializer above, so the preference flows already hold their
     * stored values.
     */
    init {
        // Restore last playing station
        if (_isPlaybackMemoryEnabled.value) {
            // Restore and playlist refresh both run only when playback memory is on. Otherwise the
            // playlist stays empty and currentIndex stays -1.
            restoreLastPlaying()
            refreshPlaylist()
        }
    }

}
