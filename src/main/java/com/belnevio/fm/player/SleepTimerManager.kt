package com.belnevio.fm.player

import android.content.Context
import com.belnevio.fm.DragonFmApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 睡眠定时：每秒倒计时，归零时淡出并暂停电台；没有定时时两个值都为 null
 */
class SleepTimerManager(private val context: Context) {
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private var timerJob: Job? = null

    private val _remainingSeconds = MutableStateFlow<Int?>(null)
    val remainingSeconds: StateFlow<Int?> = _remainingSeconds.asStateFlow()

    private val _selectedMinutes = MutableStateFlow<Int?>(null)
    val selectedMinutes: StateFlow<Int?> = _selectedMinutes.asStateFlow()

    fun startTimer(minutes: Int) {
        timerJob?.cancel()
        _selectedMinutes.value = minutes
        _remainingSeconds.value = minutes * 60
        timerJob = scope.launch {
            while ((_remainingSeconds.value ?: 0) > 0) {
                delay(1000)
                _remainingSeconds.value = (_remainingSeconds.value ?: 1) - 1
            }
            (context.applicationContext as DragonFmApp).radioPlayer.fadeOutAndPause()
            _remainingSeconds.value = null
            _selectedMinutes.value = null
        }
    }

    fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
        _remainingSeconds.value = null
        _selectedMinutes.value = null
    }
}
