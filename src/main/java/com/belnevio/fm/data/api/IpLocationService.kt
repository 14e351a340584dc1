package com.belnevio.fm.data.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 按本机公网 IP 定位省份与城市
 */
object IpLocationService {
    @Serializable
    data class IpLocation(val province: String, val city: String = "")

    private val client = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .build()
    private val json = Json { ignoreUnknownKeys = true }

    /** 定位服务地址 (系统属性 dragonfm.iplocation.url)；失败或未配置时返回 null */
    suspend fun detectLocation(): IpLocation? = withContext(Dispatchers.IO) {
        val url = System.getProperty("dragonfm.iplocation.url").orEmpty()
        if (url.isBlank()) return@withContext null
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@use null
                json.decodeFromString(IpLocation.serializer(), response.body!!.string()).takeIf { it.province.isNotBlank() }
            }
        } catch (e: Exception) {
            null
        }
    }
}
