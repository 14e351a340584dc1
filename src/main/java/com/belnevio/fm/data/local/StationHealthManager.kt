package com.belnevio.fm.data.local

import java.util.concurrent.ConcurrentHashMap

/**
 * 电台健康度记录：播放器在起播成功或线路失败时标记
 */
object StationHealthManager {
    private val unhealthyIds = ConcurrentHashMap.newKeySet<String>()

    fun markHealthy(stationId: String) {
        unhealthyIds.remove(stationId)
    }

    fun markUnhealthy(stationId: String) {
        unhealthyIds.add(stationId)
    }
}
