/*
 * Turns a free-text query into a sequence of station search requests and returns the first one
 * that succeeds with at least one station. A query that matches a known genre word is tried first
 * as a tag alias. After that, the trimmed text is tried as a name, then as a tag. A Chinese
 * province name is tried last, as a state among CN stations. Every request sorts by votes in
 * descending order, hides broken stations and is capped at limit. isDomestic adds the CN filter
 * only to the alias, name and tag requests.
 */
package com.belnevio.fm.data.api

import com.belnevio.fm.data.model.RadioStation

/**
 * 搜索电台
 *
 * 当用户输入搜索关键词时,根据条件搜索电台。
 *
 * @param query 搜索关键词，例如 "新闻" 或 "Taiwan"。
 * @param isDomestic 是否只搜索国内台（附加 countrycode=CN 条件）。
 * @param limit 返回结果的最大数量。
 * @return 返回包含搜索出的 [RadioStation] 对象列表，失败时返回异常 [Result<List<RadioStation>>]。
 */
internal suspend fun RadioBrowserApi.fetchSearchStations(
    query: String,
    isDomestic: Boolean,
    limit: Int
): Result<List<RadioStation>> {
    val q = query.trim()
    // A blank or whitespace-only query returns an empty success without making any request.
    if (q.isBlank()) return Result.success(emptyList())

    val cc = if (isDomestic) "&countrycode=CN" else ""
    val lowercaseQuery = q.lowercase()
    // Matching uses the lowercased text, so "News" and "POP" hit the same aliases. Unknown words
    // give null, which skips the alias request.
    val tagAlias: String? =
        when (lowercaseQuery) {
            "新闻", "新闻广播", "新闻资讯", "实时新闻", "news" -> "news"
            "流行", "流行音乐", "热门流行", "pop", "cpop", "华语流行" -> "pop"
            "摇滚", "摇滚力量", "摇滚民谣", "rock" -> "rock"
            "爵士", "爵士慢调", "jazz" -> "jazz"
            "古典", "古典音乐", "古典交响", "classical" -> "classical"
            "民谣", "民谣音乐", "folk" -> "folk"
            "经典", "经典怀旧", "经典老歌", "oldies", "classic" -> "classic"
            "电子", "电子律动", "电子流行", "舞曲", "edm", "dance" -> "dance"
            "轻音乐", "助眠", "轻音助眠", "chill", "ambient" -> "ambient"
            "粤语", "粤语流行", "大湾区", "cantopop" -> "cantopop"
            "动漫", "二次元", "acg", "acg动漫", "anime" -> "anime"
            "评书", "评书曲艺", "文化", "文化科教", "culture", "talk",
            "交通", "交通广播", "交通路况", "traffic",
            "体育", "体育赛事", "sport", "sports",
            "经济", "财经", "经济财经", "finance", "business" -> {
                // This grouped branch is split again by topic. Every word in the outer list
                // reaches one of the four inner cases, so these words never produce null.
                when (lowercaseQuery) {
                    "交通", "交通广播", "交通路况", "traffic" -> "traffic"
                    "体育", "sport", "sports", "体育赛事" -> "sports"
                    "评书", "评书曲艺", "文化", "文化科教", "culture", "talk" -> "talk"
                    "经济", "财经", "经济财经", "finance", "business" -> "finance"
                    else -> null
                }
            }
            else -> null
        }
    if (tagAlias != null) {
        val urlTagVotes =
            "$baseUrl/json/stations/search?tag=${encode(tagAlias)}$cc&hidebroken=true&order=votes&reverse=true&limit=$limit"
        val resAlias = fetchStations(urlTagVotes)
        // A failed or empty alias result is not returned. The search falls through to the name and
        // tag requests.
        if (resAlias.isSuccess && !resAlias.getOrNull().isNullOrEmpty()) {
            return resAlias
        }
    }

    // normalize Chinese province names to English state names
    val stateAlias =
        when (q) {
            "北京" -> "Beijing"
            "上海" -> "Shanghai"
            "广东" -> "Guangdong"
            "福建" -> "Fujian"
            "香港" -> "Hong Kong"
            "新疆" -> "Xinjiang"
            "广西" -> "Guangxi"
            "河南" -> "Henan"
            "山东" -> "Shandong"
            "浙江" -> "Zhejiang"
            "江苏" -> "Jiangsu"
            "四川" -> "Sichuan"
            "辽宁" -> "Liaoning"
            "陕西" -> "Shaanxi"
            "天津" -> "Tianjin"
            "湖南" -> "Hunan"
            "湖北" -> "Hubei"
            "安徽" -> "Anhui"
            "山西" -> "Shanxi"
            "重庆" -> "Chongqing"
            "内蒙古" -> "Inner Mongolia"
            "吉林" -> "Jilin"
            "黑龙江" -> "Heilongjiang"
            "宁夏" -> "Ningxia"
            "江西" -> "Jiangxi"
            "海南" -> "Hainan"
            "西藏" -> "Tibet"
            "甘肃" -> "Gansu"
            "青海" -> "Qinghai"
            "贵州" -> "Guizhou"
            "河北" -> "Hebei"
            "台湾" -> "Taiwan"
            "澳门" -> "Macao"
            "云南" -> "Yunnan"
            else -> null
        }

    // First try `name` search
    val encodedName = encode(q)
    val urlName =
        "$baseUrl/json/stations/search?name=$encodedName$cc&hidebroken=true&order=votes&reverse=true&limit=$limit"
    // The query is encoded once and reused for both the name and the tag request.
    val resultByName = fetchStations(urlName)
    // A match by name takes priority over a match by tag.
    if (resultByName.isSuccess && !resultByName.getOrNull().isNullOrEmpty()) return resultByName

    // Then try `tag` search
    val urlTag =
        "$baseUrl/json/stations/search?tag=$encodedName$cc&hidebroken=true&order=votes&reverse=true&limit=$limit"
    val resultByTag = fetchStations(urlTag)
    if (resultByTag.isSuccess && !resultByTag.getOrNull().isNullOrEmpty()) return resultByTag

    // If query maps to a state, try state search among Chinese stations
    if (!stateAlias.isNullOrBlank()) {
        // stateAlias compares the trimmed text without lowercasing it, and this request always
        // filters on CN whatever isDomestic is. For example, "广东" becomes state=Guangdong.
        val urlState =
            "$baseUrl/json/stations/search?countrycode=CN&state=${encode(stateAlias)}&hidebroken=true&order=votes&reverse=true&limit=$limit"
        val resultByState = fetchStations(urlState)
        // If no request returns stations, the caller gets the name result: an empty success, or
        // the name request's failure even when later requests failed for other reasons.
        if (resultByState.isSuccess && !resultByState.getOrNull().isNullOrEmpty()) return resultByState
    }

    // Fallback: return name result (may be empty)
    return resultByName
}
