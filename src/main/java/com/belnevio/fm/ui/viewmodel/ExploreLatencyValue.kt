/*
 * Sort key using the station's recorded latency, with Long.MAX_VALUE for stations not in the map.
 */
package com.belnevio.fm.ui.viewmodel

import com.belnevio.fm.data.model.RadioStation

// 延迟值：数值越小越靠前，无测速记录的归入最后
internal class ExploreLatencyValue(
    private val lMap: Map<String, Long>
) : (RadioStation) -> Comparable<*> {
    override fun invoke(it: RadioStation): Comparable<*> {
        return lMap[it.id] ?: Long.MAX_VALUE
    }
}
