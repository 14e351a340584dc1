package com.belnevio.fm.player

import com.belnevio.fm.data.model.RadioStation
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 电台测速：测量各电台流地址的连接延迟 (毫秒)，失败记为 -1
 */
object StationSpeedTester {
    private val client = OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .build()

    private val _latencies = MutableStateFlow<Map<String, Long>>(emptyMap())
    val latencies: StateFlow<Map<String, Long>> = _latencies.asStateFlow()

    private val _isTesting = MutableStateFlow(false)
    val isTesting: StateFlow<Boolean> = _isTesting.asStateFlow()

    suspend fun batchTestStations(stations: List<RadioStation>) {
        _isTesting.value = true
        try {
            val permits = Semaphore(6)
            coroutineScope {
                stations.distinctBy { it.id }.map { station ->
                    async {
                        val ms = permits.withPermit { measure(station.playUrl) }
                        _latencies.update { it + (station.id to ms) }
                    }
                }.awaitAll()
            }
        } finally {
            _isTesting.value = false
        }
    }

    /** Time until the stream answers with its headers; the body is not read. */
    private suspend fun measure(url: String): Long = withContext(Dispatchers.IO) {
        try {
            val start = System.nanoTime()
            client.newCall(Request.Builder().url(url).header("User-Agent", "DragonFM/1.0.0 (Android)").build()).execute().use {
                if (it.isSuccessful) maxOf(1L, (System.nanoTime() - start) / 1_000_000) else -1L
            }
        } catch (e: Exception) {
            -1L
        }
    }
}
