package com.belnevio.fm.player

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.RecognitionState
import com.belnevio.fm.data.model.RecognizedSong
import java.io.ByteArrayOutputStream
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 听歌识曲：采集播放器解码的电台音频或麦克风的几秒音频 (16 位单声道 PCM)，交给识曲服务匹配；识别记录保存在 SharedPreferences 中
 */
class MusicRecognitionManager(private val context: Context, private val player: DragonRadioPlayer) {
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private var job: Job? = null
    private val prefs = context.getSharedPreferences("dragon_fm_recognition", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val songList = ListSerializer(RecognizedSong.serializer())
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    // 识曲服务地址 (系统属性 dragonfm.recognition.url)
    private val serviceUrl = System.getProperty("dragonfm.recognition.url").orEmpty().trimEnd('/')

    private val _state = MutableStateFlow<RecognitionState>(RecognitionState.Idle)
    val state: StateFlow<RecognitionState> = _state.asStateFlow()

    private val _history = MutableStateFlow(
        prefs.getString("history", null)?.let { runCatching { json.decodeFromString(songList, it) }.getOrNull() } ?: emptyList()
    )
    val history: StateFlow<List<RecognizedSong>> = _history.asStateFlow()

    /** 电台流采样：取播放器为当前电台解码出的音频，混为单声道 */
    fun recognizeCurrentStation(station: RadioStation) = start {
        val pcm = ByteArrayOutputStream()
        var rate = 0
        val sampled = CompletableDeferred<Unit>()
        player.pcmListener = listener@{ buffer, sampleRate, channelCount ->
            if (sampled.isCompleted) return@listener
            // A new format starts the sample over.
            if (sampleRate != rate) {
                pcm.reset()
                rate = sampleRate
            }
            val total = rate * 2 * SAMPLE_SECONDS
            val samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            while (samples.remaining() >= channelCount && pcm.size() < total) {
                val mono = (0 until channelCount).sumOf { samples.get().toInt() } / channelCount
                pcm.write(mono)
                pcm.write(mono shr 8)
            }
            _state.value = RecognitionState.Sampling(pcm.size().toFloat() / total)
            if (pcm.size() >= total) sampled.complete(Unit)
        }
        try {
            sampled.await()
        } finally {
            player.pcmListener = null
        }
        pcm.toByteArray() to rate
    }

    /** 麦克风环境采样 */
    fun recognizeFromMicrophone() = start {
        check(context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) { "需要麦克风权限才能识曲" }
        val minSize = AudioRecord.getMinBufferSize(DEFAULT_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, DEFAULT_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, 8192))
        try {
            recorder.startRecording()
            val total = DEFAULT_RATE * 2 * SAMPLE_SECONDS
            val pcm = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            while (pcm.size() < total) {
                val n = recorder.read(buffer, 0, buffer.size)
                if (n < 0) error("麦克风读取失败")
                pcm.write(buffer, 0, n)
                _state.value = RecognitionState.Sampling(pcm.size().toFloat() / total, "正在聆听周围的音乐...")
            }
            pcm.toByteArray() to DEFAULT_RATE
        } finally {
            recorder.release()
        }
    }

    private fun start(sample: suspend () -> Pair<ByteArray, Int>) {
        job?.cancel()
        _state.value = RecognitionState.Sampling()
        job = scope.launch {
            try {
                val (pcm, rate) = sample()
                ensureActive()
                _state.value = RecognitionState.Fingerprinting
                // 只发送整数个采样
                val body = pcm.copyOf(pcm.size / 2 * 2)
                ensureActive()
                _state.value = RecognitionState.QueryingCloud
                check(serviceUrl.isNotEmpty()) { "识曲服务未配置" }
                val request = Request.Builder().url("$serviceUrl/recognize?rate=$rate")
                    .post(body.toRequestBody("audio/l16".toMediaType())).build()
                val song = client.newCall(request).execute().use { response ->
                    when {
                        response.code == 404 -> null
                        response.isSuccessful -> json.decodeFromString(RecognizedSong.serializer(), response.body!!.string())
                        else -> error("识曲服务异常 (${response.code})")
                    }
                }
                ensureActive()
                if (song == null) {
                    _state.value = RecognitionState.NoMatch()
                } else {
                    saveHistory(listOf(song) + _history.value.filter { it.id != song.id })
                    _state.value = RecognitionState.Success(song)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = RecognitionState.Error(e.message ?: "识曲失败")
            }
        }
    }

    fun resetState() {
        job?.cancel()
        job = null
        _state.value = RecognitionState.Idle
    }

    fun deleteSong(id: String) = saveHistory(_history.value.filter { it.id != id })

    fun clearHistory() = saveHistory(emptyList())

    private fun saveHistory(list: List<RecognizedSong>) {
        _history.value = list
        prefs.edit().putString("history", json.encodeToString(songList, list)).apply()
    }

    private companion object {
        const val DEFAULT_RATE = 22050
        const val SAMPLE_SECONDS = 4
    }
}
