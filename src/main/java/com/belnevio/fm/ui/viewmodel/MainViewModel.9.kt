package com.belnevio.fm.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.RadioBrowserApi
import com.belnevio.fm.data.local.DedicatedSourceManager
import com.belnevio.fm.data.local.PresetsData
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.StreamSourceMode
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val api: RadioBrowserApi = ServiceLocator.getRadioApi(application)

    private val _currentExploreTag = MutableStateFlow("")
    private val _detectedProvince = MutableStateFlow<String?>(null)
    private val _userSelectedProvince = MutableStateFlow<String?>(null)

    private val _exploreStations = MutableStateFlow<List<RadioStation>>(emptyList())
    private val _isSearching = MutableStateFlow(false)

    private val exploreStationCache = ConcurrentHashMap<String, List<RadioStation>>()

    private fun prewarmExploreCache() {
        // Runs on the IO dispatcher because the national fetch may hit the network; writes from
        // here and reads on the main scope share the cache, hence the concurrent map.
        viewModelScope.launch(Dispatchers.IO) {
            var defaults = getExclusionManager().filterStations(PresetsData.getDefaultStations())
            // 预热全国精选缓存（含专属源）
            val preNational = DedicatedSourceManager.cachedNationalStations.ifEmpty {
                DedicatedSourceManager.getNationalStations()
            }
            if (preNational.isNotEmpty()) {
                defaults = DedicatedSourceManager.mergeWithDedicatedStations(defaults, preNational)
            }
            exploreStationCache["全国精选"] = defaults
            // Only fills the list when it is still empty, so stations already shown by a load call
            // are not replaced.
            if (_exploreStations.value.isEmpty()) {
                _exploreStations.value = defaults
            }

            val tags = listOf(
                "央视伴音" to listOf("CCTV", "央视", "伴音"),
                "国家广播" to listOf("CNR", "CRI", "中国之声", "环球资讯", "华语环球"),
                "热门流行" to listOf("流行", "音乐", "金曲", "潮声", "pop", "cpop"),
                "实时新闻" to listOf("新闻", "资讯", "联播", "权威", "news"),
                "交通出行" to listOf("交通", "路况", "畅通", "交广", "出行", "traffic"),
                "经典老歌" to listOf("经典", "岁月", "典藏", "老歌", "金曲", "oldies"),
                "轻音助眠" to listOf("助眠", "轻音乐", "舒缓", "纯净", "冥想", "ambient", "chill"),
                "流行音乐" to listOf("流行", "音乐", "金曲", "动感", "飞扬", "pop", "cpop"),
                "新闻资讯" to listOf("新闻", "资讯", "权威", "早新闻", "联播", "news"),
                "交通路况" to listOf("交通", "路况", "交广", "畅通", "出行", "traffic"),
                "财经经济" to listOf("财经", "经济", "股市", "商业", "第一财经", "finance"),
                "华语经典" to listOf("经典", "岁月", "典藏", "老歌", "华语", "oldies"),
                "文艺戏剧" to listOf("文艺", "戏曲", "梨园", "剧场", "京剧", "百家"),
                "粤语名声" to listOf("粤语", "南粤", "大湾区", "珠江", "香港", "cantopop")
            )
            for ((tag, keywords) in tags) {
                var stations = getExclusionManager().filterStations(PresetsData.findStationsByKeywords(keywords))
                val matchedDedicated = DedicatedSourceManager.searchCachedDedicatedStations(keywords)
                if (matchedDedicated.isNotEmpty()) {
                    stations = DedicatedSourceManager.mergeWithDedicatedStations(stations, matchedDedicated)
                }
                // Tags with no matches are never cached, so later lookups for them miss.
                if (stations.isNotEmpty()) {
                    exploreStationCache[tag] = stations
                }
            }
            // A province the user picked wins over the detected one; the cache is keyed by the
            // province name alongside the tag keys.
            val province = _userSelectedProvince.value ?: _detectedProvince.value
            if (!province.isNullOrBlank()) {
                val localStations = getExclusionManager().filterStations(PresetsData.findStationsByProvince(province))
                if (localStations.isNotEmpty()) {
                    exploreStationCache[province] = localStations
                }
            }
        }
    }

    fun loadExploreInitial(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _currentExploreTag.value = "全国精选"
            if (!forceRefresh) {
                val cached = exploreStationCache["全国精选"]
                // An empty cached list counts as a miss, and forceRefresh skips the cache
                // altogether.
                if (!cached.isNullOrEmpty()) {
                    _exploreStations.value = cached
                    _isSearching.value = false
                    return@launch
                }
            }
            var initialNational = getExclusionManager().filterStations(PresetsData.getDefaultStations())
            // 全国精选接入专属源
            val earlyNational = DedicatedSourceManager.cachedNationalStations
            if (earlyNational.isNotEmpty()) {
                initialNational = DedicatedSourceManager.mergeWithDedicatedStations(initialNational, earlyNational)
            }
            if (initialNational.isNotEmpty()) {
                _exploreStations.value = initialNational
                exploreStationCache["全国精选"] = initialNational
                _isSearching.value = false
            } else {
                // Nothing to show yet, so the searching flag stays on until a later step adds
                // stations.
                _isSearching.value = true
            }

            // 如果缓存为空且专属源会参与聚合，异步拉取全国专属源
            if (earlyNational.isEmpty() && DedicatedSourceManager.currentSourceMode != StreamSourceMode.PUBLIC_ONLY) {
                val fetchedNational = DedicatedSourceManager.getNationalStations()
                if (fetchedNational.isNotEmpty()) {
                    // Merges into the list currently shown, which may already hold the default
                    // stations.
                    val merged = DedicatedSourceManager.mergeWithDedicatedStations(_exploreStations.value, fetchedNational)
                    _exploreStations.value = merged
                    exploreStationCache["全国精选"] = merged
                    _isSearching.value = false
                }
            }

            // In dedicated-only mode the public directory is never queried.
            if (DedicatedSourceManager.currentSourceMode == StreamSourceMode.DEDICATED_ONLY) {
                _isSearching.value = false
                return@launch
            }

            val chinaResult = api.getChinaStations(100)
            // A failed request leaves the shown list and cache unchanged; only the searching flag
            // is cleared below.
            if (chinaResult.isSuccess) {
                val extra = getExclusionManager().filterStations(chinaResult.getOrThrow())
                if (extra.isNotEmpty()) {
                    // Drops API results whose id is already listed, so existing entries keep their
                    // order and new ones go at the end.
                    val existingIds = _exploreStations.value.map { it.id }.toSet()
                    var combined = _exploreStations.value + extra.filter { it.id !in existingIds }
                    if (earlyNational.isNotEmpty()) {
                        combined = DedicatedSourceManager.mergeWithDedicatedStations(combined, earlyNational)
                    }
                    _exploreStations.value = combined
                    exploreStationCache["全国精选"] = combined
                }
            }
            // Reached on both success and failure, so the spinner cannot stay on after this path.
            _isSearching.value = false
        }
    }

}
