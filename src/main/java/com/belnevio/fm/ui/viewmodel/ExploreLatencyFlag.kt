/*
 * Sort key for explore lists: 0 when the station has a latency above zero, else 1, so a recorded 0
 * ranks with unmeasured stations.
 */
package com.belnevio.fm.ui.viewmodel

import com.belnevio.fm.data.model.RadioStation

// ─── 电台管理 ─────────────────────────────────────────────

// 已测得正延迟的电台排在前面
internal class ExploreLatencyFlag(
    private val lMap: Map<String, Long>
) : (RadioStation) -> Comparable<*> {
    override fun invoke(it: RadioStation): Comparable<*> {
        val latency = lMap[it.id]
        return if (latency != null && latency > 0L) 0 else 1
    }
}
