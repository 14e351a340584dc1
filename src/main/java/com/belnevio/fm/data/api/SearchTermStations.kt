/*
 * Wraps searchStations with half the limit, turning any failure into an empty list.
 */
package com.belnevio.fm.data.api

import com.belnevio.fm.data.model.RadioStation

/**
 * 根据关键词返回匹配的电台，每个关键词最多取 limit 的一半；失败时返回空列表
 */
internal suspend fun RadioBrowserApi.searchTermStations(
    term: String,
    isDomestic: Boolean,
    limit: Int
): List<RadioStation> {
    // Integer division means a limit of 5 requests 2 stations.
    return searchStations(term, isDomestic, limit / 2).getOrNull() ?: emptyList()
}
