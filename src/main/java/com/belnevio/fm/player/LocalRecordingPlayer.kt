package com.belnevio.fm.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 本地录音回放：独立的 ExoPlayer，支持暂停、拖动进度与倍速
 */
class LocalRecordingPlayer(context: Context) {
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private var progressJob: Job? = null

    private val _currentPlayingFile = MutableStateFlow<RecordedFile?>(null)
    val currentPlayingFile: StateFlow<RecordedFile?> = _currentPlayingFile.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _currentPositionMs = MutableStateFlow(0L)
    val currentPositionMs: StateFlow<Long> = _currentPositionMs.asStateFlow()

    private val _durationMs = MutableStateFlow(0L)
    val durationMs: StateFlow<Long> = _durationMs.asStateFlow()

    private val _playbackSpeed = MutableStateFlow(1.0f)
    val playbackSpeed: StateFlow<Float> = _playbackSpeed.asStateFlow()

    init {
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                _isPlaying.value = isPlaying
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY && player.duration > 0) _durationMs.value = player.duration
                if (playbackState == Player.STATE_ENDED) _currentPositionMs.value = _durationMs.value
            }
        })
    }

    fun playFile(file: RecordedFile) {
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file.file)))
        player.prepare()
        player.setPlaybackSpeed(_playbackSpeed.value)
        player.play()
        _currentPlayingFile.value = file
        _currentPositionMs.value = 0L
        _durationMs.value = 0L
        progressJob?.cancel()
        progressJob = scope.launch {
            while (isActive) {
                _currentPositionMs.value = player.currentPosition
                delay(500)
            }
        }
    }

    fun togglePlayPause() {
        if (_currentPlayingFile.value == null) return
        if (player.isPlaying) {
            player.pause()
        } else {
            // 播放完毕后再次点击从头开始
            if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
            player.play()
        }
    }

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
        _currentPositionMs.value = positionMs
    }

    fun setSpeed(speed: Float) {
        player.setPlaybackSpeed(speed)
        _playbackSpeed.value = speed
    }

    /** 1.0x → 1.25x → 1.5x → 2.0x → 0.75x → 1.0x */
    fun cycleSpeed(): Float {
        val next = SPEEDS[(SPEEDS.indexOf(_playbackSpeed.value) + 1) % SPEEDS.size]
        setSpeed(next)
        return next
    }

    fun stop() {
        progressJob?.cancel()
        progressJob = null
        player.stop()
        player.clearMediaItems()
        _currentPlayingFile.value = null
        _isPlaying.value = false
        _currentPositionMs.value = 0L
        _durationMs.value = 0L
    }

    fun release() {
        stop()
        player.release()
        scope.cancel()
    }

    private companion object {
        val SPEEDS = listOf(1.0f, 1.25f, 1.5f, 2.0f, 0.75f)
    }
}
