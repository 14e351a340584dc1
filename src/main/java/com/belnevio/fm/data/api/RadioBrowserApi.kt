/*
 * Fetches lists of radio stations from a set of mirror servers over HTTP and returns them as
 * Result values. Each public suspend method builds a search URL against the current mirror on the
 * IO dispatcher and passes it to fetchStations. fetchStations returns a cached list if it has one;
 * otherwise it tries the mirrors in turn, decodes the JSON and gives each station a display
 * frequency. All callers share the mirror index and the URL-keyed cache, so an exception in one
 * request moves later requests to another mirror.
 */
package com.belnevio.fm.data.api

import com.belnevio.fm.data.model.RadioStation
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The default client allows 3.5 s to connect and 4.5 s to read, so an unreachable mirror costs
 * only a few seconds before fetchStations moves on.
 */
class RadioBrowserApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(3500, TimeUnit.MILLISECONDS)
        .readTimeout(4500, TimeUnit.MILLISECONDS)
        .build()
) {
    // 镜像列表可由系统属性 dragonfm.radiobrowser.servers (逗号分隔) 指定
    private val servers = System.getProperty("dragonfm.radiobrowser.servers")?.split(",")?.map { it.trim() } ?: listOf(
        "https://de1.api.radio-browser.info",
        "https://nl1.api.radio-browser.info",
        "https://at1.api.radio-browser.info"
    )
    
    /**
     * Volatile, so a switch made on one IO thread is seen when URLs are built on other threads;
     * switchServer is the only writer.
     */
    @Volatile
    private var currentServerIndex = 0

    /**
     * Unknown keys are skipped, and nulls or unknown enum values in fields that have defaults take
     * those defaults, so extra or odd JSON fields don't fail the whole decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    // 内存缓存，减少重复请求
    private val responseCache = ConcurrentHashMap<String, List<RadioStation>>()

    /**
     * 清除内存缓存，释放空间
     */
    fun clearCache() {
        responseCache.clear()
    }

    private fun getBaseUrl(): String {
        // The modulo keeps any index inside the list; with three mirrors, index 4 picks the
        // second.
        return servers[currentServerIndex % servers.size]
    }

    internal val baseUrl: String
        get() = getBaseUrl()

    @Synchronized
    private fun switchServer() {
        // Wraps from the last mirror back to the first; with three mirrors, index 2 becomes 0.
        currentServerIndex = (currentServerIndex + 1) % servers.size
    }

    /**
     * Form-encodes the value: spaces become + and non-ASCII text becomes percent-encoded UTF-8
     * bytes.
     */
    internal fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    suspend fun getChinaStations(limit: Int = 200): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        val url = "${getBaseUrl()}/json/stations/search?countrycode=CN&hidebroken=true&order=votes&reverse=true&limit=$limit"
        fetchStations(url)
    }

    suspend fun getChinaStationsByProvince(
        province: String,
        limit: Int = 100
    ): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        val state = encode(province)
        val url = "${getBaseUrl()}/json/stations/search?country=China&state=$state&hidebroken=true&order=votes&reverse=true&limit=$limit"
        fetchStations(url)
    }

    suspend fun getTopStations(limit: Int = 200): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        val url = "${getBaseUrl()}/json/stations/topvote/$limit?hidebroken=true"
        fetchStations(url)
    }

    suspend fun getStationsByTag(tag: String, limit: Int = 200): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        val encodedTag = encode(tag)
        val url = "${getBaseUrl()}/json/stations/search?tag=$encodedTag&hidebroken=true&order=votes&reverse=true&limit=$limit"
        fetchStations(url)
    }

    suspend fun getStationsByCountry(country: String, limit: Int = 200): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        val encodedCountry = encode(country)
        val url = "${getBaseUrl()}/json/stations/search?country=$encodedCountry&hidebroken=true&order=votes&reverse=true&limit=$limit"
        fetchStations(url)
    }

    suspend fun searchStationsWithTerms(terms: List<String>, isDomestic: Boolean = false, limit: Int = 100): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        // Each term is searched concurrently, and a failed search counts as an empty list, so one
        // bad term doesn't sink the others.
        val distinct = coroutineScope {
            val deferredResults = terms.map { term ->
                async {
                    val encodedName = encode(term)
                    val suffix = if (isDomestic) {
                        "&countrycode=CN&tag=cn,mandarin,中文,普通话,都市,流行,新闻&limit=$limit"
                    } else {
                        "&limit=$limit"
                    }
                    val url = "${getBaseUrl()}/json/stations/search?name=$encodedName&hidebroken=true&order=votes&reverse=true$suffix"
                    fetchStations(url).getOrNull() ?: emptyList()
                }
            }
            // Results keep term order, and distinctBy keeps the first copy of a station that
            // several terms returned.
            deferredResults.map { it.await() }.flatten().distinctBy { it.id }
        }
        if (distinct.isNotEmpty()) {
            Result.success(distinct)
        } else {
            // When nothing is found, one plain search on the first term is tried, and its Result
            // carries any failure back to the caller.
            searchStations(terms.firstOrNull() ?: "", isDomestic, limit)
        }
    }

    suspend fun searchStations(query: String, isDomestic: Boolean = false, limit: Int = 200): Result<List<RadioStation>> = withContext(Dispatchers.IO) {
        val encodedName = encode(query)
        val suffix = if (isDomestic) {
            "&countrycode=CN&tag=cn,mandarin,中文,普通话,都市,流行,新闻&limit=$limit"
        } else {
            "&limit=$limit"
        }
        val url = "${getBaseUrl()}/json/stations/search?name=$encodedName&hidebroken=true&order=votes&reverse=true$suffix"
        fetchStations(url)
    }

    internal fun fetchStations(url: String): Result<List<RadioStation>> {
        // A cache hit returns without any network call; the key is the full URL, including the
        // mirror it was built with.
        responseCache[url]?.let { cached ->
            return Result.success(cached)
        }
        
        // 尝试所有服务器
        // The mirror the URL was built with; each pass moves one mirror further from it, so one
        // call tries the mirrors in turn.
        val urlBase = servers.firstOrNull { url.startsWith(it) } ?: getBaseUrl()
        val start = servers.indexOf(urlBase)
        // 0..servers.size makes servers.size + 1 passes, so with three mirrors the starting mirror
        // is tried again on the fourth pass.
        for (i in 0..servers.size) {
            try {
                // Swaps in the mirror i steps past start; with start 1, i 2 and three mirrors,
                // this gives index 0.
                val currentUrl = url.replace(urlBase, servers[(start + i) % servers.size])
                
                val request = Request.Builder()
                    .url(currentUrl)
                    .header("User-Agent", "DragonFM/1.0.0 (Android)")
                    .build()

                // A non-successful status falls through to the next pass without calling
                // switchServer; only exceptions, including decode failures, advance the shared
                // index.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val body = response.body?.string() ?: ""
                        val stations = json.decodeFromString<List<RadioStation>>(body)
                        // 根据电台 id 生成 87.5–107.9 之间的显示频率
                        val processedStations = stations.map { raw ->
                            val hash = kotlin.math.abs(raw.id.hashCode())
                            // hash % 205 lies in 0..204, so frequencies run from 87.5 to 107.9 in
                            // 0.1 steps; a hash of 1234 gives 4, which becomes 87.9.
                            val freq = (hash % 205) / 10f + 87.5f
                            raw.copy(frequency = freq)
                        }
                        
                        // Empty results are returned but not cached, so a later call asks the
                        // network again.
                        if (processedStations.isNotEmpty()) {
                            responseCache[url] = processedStations
                        }
                        
                        return Result.success(processedStations)
                    }
                }
            } catch (e: Exception) {
                switchServer()
            }
        }
        
        // Reached only when no pass returned a response, so the caller gets a failure rather than
        // an empty list.
        return Result.failure(Exception("Failed to fetch radio stations after trying all mirrors."))
    }
}
