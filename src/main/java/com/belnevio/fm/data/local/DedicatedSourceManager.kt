/*
 * Fetches, caches, searches and merges radio stations from a dedicated source, keyed by numeric
 * province code. Province names become codes through resolveProvinceCode. The suspend fetchers
 * call the API on the IO dispatcher and store non-empty results in provinceCache, which the cached
 * getters and searches read without any network call. Every station lookup and search first checks
 * currentSourceMode and returns an empty list under PUBLIC_ONLY. normalizeName and isSameStation
 * match names across sources, so mergeWithDedicatedStations can attach dedicated stream lines to
 * base stations.
 */
package com.belnevio.fm.data.local

import com.belnevio.fm.data.api.DedicatedRadioApi
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.StreamLine
import com.belnevio.fm.data.model.StreamSourceMode
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DedicatedSourceManager {
    private val api = DedicatedRadioApi()

    /**
     * Volatile so that a mode set on one thread is seen by calls running on IO threads; each
     * method reads it at entry.
     */
    @Volatile
    var currentSourceMode: StreamSourceMode = StreamSourceMode.HYBRID
    /**
     * Keyed by province code, with 0 holding the national list. Only non-empty results are stored,
     * so an empty or failed fetch is retried on the next call.
     */
    private val provinceCache = ConcurrentHashMap<Int, List<RadioStation>>()

    /**
     * Three aliases map to 0, so getStationsByProvince("全国") shares the cache entry that
     * getNationalStations fills.
     */
    val provinceCodeMap: Map<String, Int> = mapOf(
        "全国" to 0,
        "国家" to 0,
        "央广" to 0,
        "北京" to 110000,
        "河北" to 130000,
        "山西" to 140000,
        "内蒙古" to 150000,
        "辽宁" to 210000,
        "吉林" to 220000,
        "黑龙江" to 230000,
        "上海" to 310000,
        "江苏" to 320000,
        "浙江" to 330000,
        "安徽" to 340000,
        "福建" to 350000,
        "江西" to 360000,
        "山东" to 370000,
        "河南" to 410000,
        "湖北" to 420000,
        "湖南" to 430000,
        "广东" to 440000,
        "广西" to 450000,
        "海南" to 460000,
        "重庆" to 500000,
        "四川" to 510000,
        "贵州" to 520000,
        "云南" to 530000,
        "西藏" to 540000,
        "陕西" to 610000,
        "甘肃" to 620000,
        "青海" to 630000,
        "宁夏" to 640000,
        "新疆" to 650000,
        "新疆兵团" to 660000
    )

    /**
     * Suffixes are removed in sequence, each at most once. For example, "广西壮族自治区" loses "壮族自治区"
     * and becomes "广西" (450000), and "北京市" becomes "北京". A name left unmatched after stripping,
     * such as "香港特别行政区" becoming "香港", returns null.
     */
    fun resolveProvinceCode(provinceName: String?): Int? {
        if (provinceName.isNullOrBlank()) return null
        // Longer administrative suffixes are stripped before the generic "自治区"
        val normalized = provinceName.trim()
            .removeSuffix("省")
            .removeSuffix("市")
            .removeSuffix("特别行政区")
            .removeSuffix("壮族自治区")
            .removeSuffix("回族自治区")
            .removeSuffix("维吾尔自治区")
            .removeSuffix("自治区")
        return provinceCodeMap[normalized]
    }

    suspend fun getNationalStations(): List<RadioStation> = withContext(Dispatchers.IO) {
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return@withContext emptyList()
        provinceCache[0]?.let { return@withContext it }
        // A failed request collapses to an empty list, so callers cannot tell a failure from a
        // province with no stations.
        val list = api.getBroadcastList(0, 0, "全国").getOrElse { emptyList() }
        if (list.isNotEmpty()) {
            provinceCache[0] = list
        }
        list
    }

    /**
     * Never fetches. It stays empty until getNationalStations has returned a non-empty list, or
     * after clearCache.
     */
    val cachedNationalStations: List<RadioStation> get() {
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return emptyList()
        return provinceCache[0].orEmpty()
    }

    fun getCachedStationsByProvince(provinceName: String): List<RadioStation> {
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return emptyList()
        val code = resolveProvinceCode(provinceName) ?: return emptyList()
        return provinceCache[code].orEmpty()
    }

    /**
     * Searches only what earlier fetches cached. A station matches when any trimmed, lowercased
     * term is a substring of its raw name, its normalized name, its tags or its current program.
     */
    fun searchCachedDedicatedStations(terms: List<String>): List<RadioStation> {
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return emptyList()
        val normalizedTerms = terms
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
        if (normalizedTerms.isEmpty()) return emptyList()
        // One station can sit in both the national list and a province list, so duplicates are
        // removed by id and the first one seen is kept.
        val cached = provinceCache.values
            .flatten()
            .distinctBy { it.id }
        return cached.filter { station ->
            val rawName = station.name.lowercase(Locale.ROOT)
            val normalizedName = normalizeName(station.name).lowercase(Locale.ROOT)
            val tags = station.tags.lowercase(Locale.ROOT)
            val program = station.currentProgram.orEmpty().lowercase(Locale.ROOT)
            normalizedTerms.any { term ->
                rawName.contains(term) ||
                    normalizedName.contains(term) ||
                    tags.contains(term) ||
                    program.contains(term)
            }
        }
    }

    /**
     * Delegates with a one-element list, and the list overload trims the query again.
     */
    fun searchCachedDedicatedStations(query: String): List<RadioStation> {
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return emptyList()
        val normalizedQuery = query.trim()
        if (normalizedQuery.isBlank()) return emptyList()
        return searchCachedDedicatedStations(listOf(normalizedQuery))
    }

    fun clearCache() {
        provinceCache.clear()
    }

    suspend fun getStationsByProvince(provinceName: String): List<RadioStation> = withContext(Dispatchers.IO) {
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return@withContext emptyList()
        val code = resolveProvinceCode(provinceName) ?: return@withContext emptyList()
        provinceCache[code]?.let { return@withContext it }
        val list = api.getBroadcastList(0, code, provinceName).getOrElse { emptyList() }
        if (list.isNotEmpty()) {
            provinceCache[code] = list
        }
        list
    }

    /**
     * Fetches the national list and, when a province is given, that province's list if they are
     * not cached. It then also searches every other cached province. Unlike the cached search,
     * tags are ignored and the query is not lowercased; ignoreCase handles case.
     */
    suspend fun searchDedicatedStations(query: String, currentProvince: String? = null): List<RadioStation> =
        withContext(Dispatchers.IO) {
            if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return@withContext emptyList()
            val normalizedQuery = query.trim()
            if (normalizedQuery.isBlank()) return@withContext emptyList()

            val national = getNationalStations()
            val province = if (currentProvince.isNullOrBlank()) emptyList() else getStationsByProvince(currentProvince)
            val candidates = (national + province + provinceCache.values.flatten()).distinctBy { it.id }
            candidates.filter { station ->
                station.name.contains(normalizedQuery, ignoreCase = true) ||
                    normalizeName(station.name).let {
                        // Reverse containment lets a longer query find a station, for example
                        // "听中国之声" contains "中国之声" from "CNR中国之声". The empty check matters because
                        // an empty normalized name is contained in every query and would match
                        // every station.
                        it.isNotEmpty() && normalizedQuery.contains(it, ignoreCase = true)
                    } ||
                    station.currentProgram?.contains(normalizedQuery, ignoreCase = true) == true
            }
        }

    /**
     * Uppercasing first lets the CNR, CCTV, FM and AM patterns match any casing. Frequencies are
     * removed before spaces and punctuation. Example: "cnr-1 中国之声 FM106.1" gives "CNR-1 中国之声
     * FM106.1", then " 中国之声 FM106.1", then " 中国之声 ", then "中国之声". In the suffix alternation
     * "人民广播电台" is tried before its prefix "人民广播", so no stray "电台" is left.
     */
    fun normalizeName(raw: String): String {
        return raw
            .uppercase(Locale.ROOT)
            .replace(Regex("CNR[-\\s]*\\d*"), "")
            .replace(Regex("CCTV[-\\s]*\\d*"), "")
            .replace(Regex("FM\\s*\\d+(\\.\\d+)?"), "")
            .replace(Regex("AM\\s*\\d+"), "")
            .replace(Regex("广播电视台|人民广播电台|广播电台|人民广播"), "")
            .replace(Regex("[()（）\\-\\s•·]"), "")
            .trim()
    }

    /**
     * Containment means a short name matches any longer one that includes it. "北京" matches
     * "北京交通广播", and "北京交通广播" matches "北京交通广播FM103.9". Names that normalize to empty match nothing.
     */
    fun isSameStation(nameA: String, nameB: String): Boolean {
        val normalizedA = normalizeName(nameA)
        val normalizedB = normalizeName(nameB)
        if (normalizedA.isEmpty() || normalizedB.isEmpty()) return false
        return normalizedA == normalizedB ||
            normalizedA.contains(normalizedB) ||
            normalizedB.contains(normalizedA)
    }

    fun mergeWithDedicatedStations(
        baseStations: List<RadioStation>,
        dedicatedStations: List<RadioStation>
    ): List<RadioStation> {
        // PUBLIC_ONLY returns the base list unchanged.
        if (currentSourceMode == StreamSourceMode.PUBLIC_ONLY) return baseStations
        // DEDICATED_ONLY drops base stations without a dedicated match. Matched ones keep their
        // own id and take the dedicated lines wholesale. Unmatched dedicated stations come first,
        // then the matched copies.
        if (currentSourceMode == StreamSourceMode.DEDICATED_ONLY) {
            if (dedicatedStations.isEmpty()) return emptyList()
            val merged = mutableListOf<RadioStation>()
            val usedIds = mutableSetOf<String>()

            val dedicatedByName = baseStations.mapNotNull { base ->
                dedicatedStations.firstOrNull { ded -> isSameStation(base.name, ded.name) }?.let { ded ->
                    usedIds.add(ded.id)
                    base.copy(
                        favicon = ded.favicon?.takeIf { it.isNotBlank() } ?: base.favicon,
                        lines = ded.lines,
                        activeLineIndex = 0,
                        currentProgram = ded.currentProgram ?: base.currentProgram,
                        hasDedicatedLine = true
                    )
                }
            }
            merged.addAll(dedicatedStations.filter { it.id !in usedIds })
            merged.addAll(dedicatedByName)
            return merged.distinctBy { it.id }
        }
        if (dedicatedStations.isEmpty()) return baseStations
        // With no base stations the dedicated list is returned as it is, without the line renaming
        // below.
        if (baseStations.isEmpty()) return dedicatedStations

        val merged = mutableListOf<RadioStation>()
        val usedIds = mutableSetOf<String>()

        // Each base station takes the first dedicated station whose name matches. A dedicated
        // station can serve several base stations; usedIds only keeps it out of the unmatched
        // list.
        baseStations.forEach { base ->
            val matched = dedicatedStations.firstOrNull { ded ->
                isSameStation(base.name, ded.name)
            }
            if (matched != null) {
                usedIds.add(matched.id)
                // Lines are built in order: the dedicated primary, then the public URL as backup
                // when it differs, then the remaining dedicated lines with new URLs. For example,
                // dedicated [A, B] and base URL P give A(1), P(2), B(3).
                val mergedLines = mutableListOf<StreamLine>()
                val dedicatedLine = matched.lines.firstOrNull()?.copy(
                    name = "高品质专线",
                    priority = 1
                )
                // When the dedicated station has no lines, a primary line is built from its
                // playUrl.
                if (dedicatedLine != null) {
                    mergedLines.add(dedicatedLine)
                } else {
                    mergedLines.add(
                        StreamLine(
                            id = "line-dedicated-1",
                            name = "高品质专线",
                            url = matched.playUrl,
                            isPrimary = true,
                            priority = 1
                        )
                    )
                }
                if (base.playUrl.isNotBlank() && base.playUrl != matched.playUrl) {
                    mergedLines.add(
                        StreamLine(
                            id = "line-backup-public",
                            name = "公网备用",
                            url = base.playUrl,
                            isPrimary = false,
                            priority = 2
                        )
                    )
                }
                matched.lines.drop(1).forEach { extra ->
                    if (mergedLines.none { it.url == extra.url }) {
                        // The priority is the line's one-based position in mergedLines at the time
                        // it is added.
                        mergedLines.add(extra.copy(priority = mergedLines.size + 1))
                    }
                }
                merged.add(
                    base.copy(
                        favicon = matched.favicon?.takeIf { it.isNotBlank() } ?: base.favicon,
                        lines = mergedLines,
                        activeLineIndex = 0,
                        currentProgram = matched.currentProgram ?: base.currentProgram,
                        hasDedicatedLine = true
                    )
                )
            } else {
                merged.add(base)
            }
        }

        val dedicatedOnly = dedicatedStations.filter { it.id !in usedIds }
        if (dedicatedOnly.isNotEmpty()) {
            // Unmatched dedicated stations go to the front, keeping their order.
            merged.addAll(0, dedicatedOnly)
        }
        // The first occurrence wins, so a base station whose id equals that of an unmatched
        // dedicated station at the front is dropped.
        return merged.distinctBy { it.id }
    }
}
