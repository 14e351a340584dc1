package com.belnevio.fm.ui.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.FavoritesRepository
import com.belnevio.fm.data.model.PlaybackStatus
import com.belnevio.fm.data.model.PlayerState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionMode
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong
import com.belnevio.fm.player.DragonRadioPlayer
import com.belnevio.fm.player.LocalRecordingPlayer
import com.belnevio.fm.player.MusicRecognitionManager
import com.belnevio.fm.player.RecorderManager
import com.belnevio.fm.player.SleepTimerManager
import java.util.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val context = application.applicationContext
    private val player = DragonRadioPlayer.getInstance(context)
    private val favoritesRepo = FavoritesRepository(context)
    private val recorderManager = RecorderManager(context)

    private val recognitionManager = MusicRecognitionManager(context)
    private val sleepTimer = SleepTimerManager(context)
    private val localRecordingPlayer = LocalRecordingPlayer(context)
    private val api = RadioBrowserApi()

    val playerState: StateFlow<PlayerState> = player.playerState
    val isRecording = recorderManager.isRecording
    val recognitionState: StateFlow<RecognitionState> = recognitionManager.recognitionState
    
    private val _showRecognitionDialog = MutableStateFlow(false)
    
    private val _currentRecognitionMode = MutableStateFlow(RecognitionMode.RADIO_STREAM)
    val currentRecognitionMode: StateFlow<RecognitionMode> = _currentRecognitionMode
    val showRecognitionDialog: StateFlow<Boolean> = _showRecognitionDialog

    val sleepTimerSeconds: StateFlow<Int?> = sleepTimer.remainingTimeSeconds

    private val _playlist = MutableStateFlow<List<RadioStation>>(emptyList())
    val playlist: StateFlow<List<RadioStation>> = _playlist

    private val _currentIndex = MutableStateFlow<Int>(0)
    val currentIndex: StateFlow<Int> = _currentIndex

    private val _selectedScenario = MutableStateFlow("中国")
    val selectedScenario: StateFlow<String> = _selectedScenario

    private val recentRoamingIds = ArrayDeque<String>()

    private val _isSleepModeActive = MutableStateFlow(false)
    val isSleepModeActive: StateFlow<Boolean> = _isSleepModeActive

    private val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())
    val exploreStations: StateFlow<List<RadioStation>> = _exploreStations

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching
    
    private val _floatingRecognizedSong = MutableStateFlow<RecognizedSong?>(null)
    private val floatingRecognizedSong: StateFlow<RecognizedSong?> = _floatingRecognizedSong

    fun selectCountry(country: String) {
        viewModelScope.launch {
            // The scenario changes before the request. If the request fails or returns nothing,
            // the old playlist and station stay while the scenario shows the new country.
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
            // This is reset on both success and failure paths.
            _isSearching.value = false
        }
    }

    fun toggleSleepMode() {
        _isSleepModeActive.value = !_isSleepModeActive.value
        // The 30-minute default applies only when no timer is running. Turning sleep mode off
        // leaves any running timer untouched.
        if (_isSleepModeActive.value && sleepTimerSeconds.value == null) {
            // 设置默认 30 分钟定时
            setSleepTimer(30)
        }
    }

    fun playStationAtIndex(index: Int) {
        val list = _playlist.value
        if (index in list.indices) {
            // Local recording playback is stopped before a live station is started from the
            // playlist.
            localRecordingPlayer.stop()
            _currentIndex.value = index
            val station = list[index]
            // The favorite flag and custom name are read from the repository rather than trusted
            // from the list item, so the player and history receive the stored values.
            val isFav = favoritesRepo.isFavorite(station.id)
            val currentStation = favoritesRepo.applyCustomName(
                station.copy(isFavorite = isFav)
            )
            player.playStation(currentStation)
            
            favoritesRepo.addToHistory(currentStation)
            recentRoamingIds.remove(station.id)
            recentRoamingIds.addLast(station.id)
            // The id is removed before it is re-added, so each id appears once and the most
            // recently played one is last. Past 200 entries the oldest is dropped.
            if (recentRoamingIds.size > 200) {
                recentRoamingIds.removeFirst()
            }
            
            // 随机漫游模式下播放到接近列表尾部的电台时，自动追加下一批电台
            if (
                _selectedScenario.value.contains("随机漫游") &&
                index >= list.size - 4
            ) {
                // In the random roaming scenario, a new batch is requested once playback reaches
                // the last four entries. In a 100-item list that is index 96 or later.
                appendRandomRoamingBatch()
            }
            
            // 预热相邻电台的数据流，减少切台时的缓冲等待
            val adjacentStreams = arrayOf(
                list.getOrNull(index - 1),
                list.getOrNull(index + 1)
            ).filterNotNull()
            player.warmUpAdjacentStations(adjacentStreams)
            // The whole list and the index are saved together with the scenario, so a later
            // restore has the same ordering.
            savePlaybackMemory(currentStation, _selectedScenario.value, list, index)
        }
    }

    /**
     * Unlike playStationAtIndex, this neither stops local recording playback nor touches the
     * roaming id history or roaming batch append.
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

    fun renameFavoriteStation(stationId: String, newName: String?) {
        favoritesRepo.setCustomStationName(stationId, newName)
        val updatedList = _playlist.value.toMutableList()
        val index = updatedList.indexOfFirst { it.id == stationId }
        // The custom name is stored even when the station is not in the playlist. Only the list
        // and player update depend on finding it.
        if (index != -1) {
            val updatedStation = favoritesRepo.applyCustomName(updatedList[index])
            updatedList[index] = updatedStation
            _playlist.value = updatedList
            player.updateStationName(stationId, updatedStation.name)
        }
    }

    fun reorderPlaylist(newList: List<RadioStation>) {
        _playlist.value = newList
        val currentPlayingId = playerState.value.currentStation?.id
        if (currentPlayingId != null) {
            // The current index follows the playing station by id. If that station is absent from
            // the new order, the index is left as it was.
            val newIndex = newList.indexOfFirst { it.id == currentPlayingId }
            if (newIndex != -1) {
                _currentIndex.value = newIndex
            }
        }
        updateSavedPlaylistIfMemoryEnabled()
    }

    fun playStation(station: RadioStation) {
        val currentList = _playlist.value.toMutableList()
        var index = currentList.indexOfFirst { it.id == station.id }
        // A station already present by id is reused. Otherwise it is appended and played as the
        // last entry.
        if (index == -1) {
            currentList.add(station)
            _playlist.value = currentList
            index = currentList.lastIndex
        }
        playStationAtIndex(index)
    }

    fun playStationFromExplore(station: RadioStation) {
        val explore = _exploreStations.value
        if (explore.isNotEmpty()) {
            _playlist.value = explore
            val index = explore.indexOfFirst { it.id == station.id }
            // The explore results replace the playlist. A station missing from them falls back to
            // the first entry.
            playStationAtIndex(if (index >= 0) index else 0)
        } else {
            playStation(station)
        }
    }

    fun nextStation() {
        val list = _playlist.value
        if (list.isNotEmpty()) {
            // Near the end of a roaming list, more stations are requested before advancing.
            if (_selectedScenario.value.contains("随机漫游") && _currentIndex.value >= list.size - 2) {
                appendRandomRoamingBatch()
            }
            // Wraps to the start, e.g. index 99 of 100 gives 0.
            val nextIndex = (_currentIndex.value + 1) % list.size
            playStationAtIndex(nextIndex)
        }
    }

    fun previousStation() {
        val list = _playlist.value
        if (list.isNotEmpty()) {
            // Wraps to the end, e.g. index 0 of 100 gives 99.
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
        // The repository returns the new favorite state, which is pushed to the player and to the
        // matching playlist entry, if any.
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
        // Recording needs a current station. Without one, nothing happens.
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
        val currentState = recognitionState.value
        // These three states count as an attempt in progress, so a second call acts as a stop.
        val isActive = currentState is RecognitionState.Sampling || 
                       currentState is RecognitionState.Fingerprinting || 
                       currentState is RecognitionState.QueryingCloud

        if (isActive) {
            recognitionManager.resetState()
            showToast("已停止识曲")
            return
        }
        
        // The manager state is also reset before every new attempt.
        recognitionManager.resetState()
        
        // 根据当前播放状态选择识别来源，优先使用当前电台流
        val currentStation = playerState.value.currentStation
        val isPlaying = playerState.value.status == PlaybackStatus.PLAYING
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
        // An explicit mode wins. Otherwise the stream is used only when something is playing and a
        // station is set.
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

    fun startMusicRecognition(mode: RecognitionMode) {
        _currentRecognitionMode.value = mode
        if (mode == RecognitionMode.RADIO_STREAM) {
            val current = playerState.value.currentStation
            if (current != null) {
                recognitionManager.recognizeCurrentStation(current) // 电台直连采样
            } else {
                // Stream recognition without a current station falls back to the microphone, and
                // the published mode is corrected to match.
                _currentRecognitionMode.value = RecognitionMode.MICROPHONE
                recognitionManager.recognizeFromMicrophone() // 麦克风周围环境识别
            }
        } else {
            recognitionManager.recognizeFromMicrophone() // 麦克风周围环境识别
        }
    }

    fun applyRecognizedSongToNowPlaying(song: RecognizedSong) {
        // Shown as "title - artist".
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
        // Zero or a negative value cancels the timer instead of starting one.
        if (minutes <= 0) {
            sleepTimer.cancelTimer()
        } else {
            sleepTimer.startTimer(minutes)
        }
    }

}
