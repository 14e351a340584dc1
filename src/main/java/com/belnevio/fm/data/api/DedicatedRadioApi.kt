package com.belnevio.fm.data.api

import com.belnevio.fm.data.model.RadioStation
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 官方专线电台接口：按地区编码 (0 = 全国) 取得带专线线路的电台列表
 */
class DedicatedRadioApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(3500, TimeUnit.MILLISECONDS)
        .readTimeout(4500, TimeUnit.MILLISECONDS)
        .build()
) {
    // 专线服务地址 (系统属性 dragonfm.dedicated.url)；未配置时不请求
    private val baseUrl = System.getProperty("dragonfm.dedicated.url").orEmpty().trimEnd('/')

    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    fun getBroadcastList(type: Int, regionCode: Int, regionName: String): Result<List<RadioStation>> = runCatching {
        check(baseUrl.isNotEmpty()) { "dedicated source not configured" }
        val url = "$baseUrl/broadcasts?type=$type&region=$regionCode&name=${URLEncoder.encode(regionName, "UTF-8")}"
        val request = Request.Builder().url(url).header("User-Agent", "DragonFM/1.0.0 (Android)").build()
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            json.decodeFromString<List<RadioStation>>(response.body?.string().orEmpty())
        }
    }
}
