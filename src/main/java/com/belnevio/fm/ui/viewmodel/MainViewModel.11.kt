package com.belnevio.fm.ui.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.StreamSourceMode
import com.belnevio.fm.player.DragonMediaSessionService
import com.belnevio.fm.player.DragonRadioPlayer
import com.belnevio.fm.player.LocalRecordingPlayer
import com.belnevio.fm.player.RecordedFile
import com.belnevio.fm.player.RecorderManager
import com.belnevio.fm.player.SleepTimerManager
import com.belnevio.fm.player.StationSpeedTester
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val player = DragonRadioPlayer.getInstance(application)
    private val favoritesRepo = FavoritesRepository(application)
    private val recorderManager = RecorderManager.getInstance(application)
    private val sleepTimer = SleepTimerManager.getInstance(application)
    private val localRecordingPlayer = LocalRecordingPlayer.getInstance(application)
    val api = RadioBrowserApi()

    private val playerState = player.playerState
    private val playingRecordedFile = localRecordingPlayer.playingFile

    val _playlist = MutableStateFlow<List<RadioStation>>(emptyList())

    // ===== 在线发现 =====
    val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())

    // ===== 搜索状态 =====
    val _isSearching = MutableStateFlow(false)

    // ===== 发现电台缓存（按省份缓存） =====
    val exploreStationCache = ConcurrentHashMap<String, List<RadioStation>>()

    // ===== 延迟监控 =====
    private val latencies = StationSpeedTester.latencies
    private val _isSortByLatency = MutableStateFlow(false)

    // ===== 功能函数 =====

    // 省份在线搜索
    fun fetchProvinceStations(province: String) {
        viewModelScope.launch {
            // 缓存——同一省份不重复加载
            val cachedStations = exploreStationCache[province]
            // A cached empty list counts as a miss, so a province that found nothing is fetched
            // again next time.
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
            // Presets show at once when any pass the filter; the spinner only shows when there is
            // nothing yet to list.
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
                    // A failed or empty API result leaves the list already shown in place.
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

    fun switchLine(lineIndex: Int) {
        player.switchLine(lineIndex)
        // Without a current station the player still switches line, but neither list is updated.
        val currentStation = playerState.value.currentStation ?: return
        // 更新 _playlist 中该电台的 lineIndex
        val currentPlaylist = _playlist.value
        // Stations are matched by id, and a copy replaces the old entry so the flows emit a new
        // list.
        val playlistIndex = currentPlaylist.indexOfFirst { it.id == currentStation.id }
        if (playlistIndex != -1) {
            _playlist.value = currentPlaylist.toMutableList().apply {
                set(playlistIndex, get(playlistIndex).copy(lineIndex = lineIndex))
            }
        }
        // 同时更新 _exploreStations（如果电台在发现列表中）
        val currentExplore = _exploreStations.value
        val exploreIndex = currentExplore.indexOfFirst { it.id == currentStation.id }
        if (exploreIndex != -1) {
            _exploreStations.value = currentExplore.toMutableList().apply {
                set(exploreIndex, get(exploreIndex).copy(lineIndex = lineIndex))
            }
        }
    }

    fun retryPlayback() {
        player.retryCurrentStation()
    }

    fun quitApplication(activity: Activity?) {
        // Playback, the timer and recording stop before the service goes; with a null activity
        // nothing is finished.
        player.stop()
        sleepTimer.cancelTimer()
        recorderManager.stopRecording()
        DragonMediaSessionService.stopPlaybackAndService(getApplication())
        activity?.finishAffinity()
    }

    // 手动测速（发现列表非空时测发现列表，否则测播放列表）
    fun runSpeedTest() {
        viewModelScope.launch {
            // The playlist is re-sorted only when sort-by-latency is on, even after testing the
            // explore list.
            val stationsToTest = if (!_exploreStations.value.isEmpty()) { _exploreStations.value } else { _playlist.value }
            StationSpeedTester.batchTestStations(stationsToTest)
            if (_isSortByLatency.value) {
                sortPlaylistByLatency()
            }
        }
    }

    // 手动测速播放列表
    fun runPlaylistSpeedTest() {
        viewModelScope.launch {
            val stations = _playlist.value
            StationSpeedTester.batchTestStations(stations)
            sortPlaylistByLatency()
        }
    }

    fun toggleSortByLatency() {
        // Turning sorting off leaves the playlist in its current order.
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
        val sorted = _playlist.value.sortedWith(
            compareBy<RadioStation> {
                val latency = latencyMap[it.id]
                // Untested (null) or failed (negative) stations go last, ties by name. Example:
                // {d: 80, a: 120, b: -1, c: none} sorts to d, a, b, c.
                if (latency == null || latency < 0) Long.MAX_VALUE else latency
            }.thenBy { it.name }
        )
        _playlist.value = sorted
    }

    fun sortExploreByLatency() {
        val latencyMap = latencies.value
        val sorted = _exploreStations.value.sortedWith(
            compareBy<RadioStation> {
                val latency = latencyMap[it.id]
                if (latency == null || latency < 0) Long.MAX_VALUE else latency
            }.thenBy { it.name }
        )
        _exploreStations.value = sorted
    }

    // ===== 自定义频段功能 =====
    fun addCustomStation(name: String, url: String) {
        val station = RadioStation(
            id = "custom-${System.currentTimeMillis()}",
            name = name,
            urlResolved = url,
            url = url,
            tags = "自定义频段",
            country = "User Stream",
            frequency = 95.5f
        )
        // Saved before playing, so the station is stored even if playback fails.
        favoritesRepo.addCustomStation(station)
        playStation(station)
    }

    // ===== 本地录音回放功能 =====
    fun deleteRecordedFile(file: RecordedFile) {
        // 如果正在播放该文件，先停止
        val currentFile = playingRecordedFile.value
        // Files are compared by absolute path; the player is stopped before the file is deleted.
        if (currentFile?.file?.absolutePath == file.file.absolutePath) {
            localRecordingPlayer.stop()
        }
        recorderManager.deleteRecording(file.file)
    }

    fun playRecordedFile(file: RecordedFile) {
        // 停止在线播放
        player.pause()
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

    fun cycleRecordedFileSpeed(): Float = localRecordingPlayer.cycleSpeed()

    fun stopRecordedFile() {
        localRecordingPlayer.stop()
    }

    fun refreshRecordings() {
        recorderManager.refreshRecordings()
    }

    override fun onCleared() {
        super.onCleared()
        // 释放本地播放器资源
        localRecordingPlayer.release()
    }
}
