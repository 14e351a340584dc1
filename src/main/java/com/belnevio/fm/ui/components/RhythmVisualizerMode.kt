/*
 * Lists the visualizer modes, each paired with a storage key and a display label.
 */
package com.belnevio.fm.ui.components

enum class RhythmVisualizerMode(val key: String, val label: String) {
    SPECTRUM("spectrum", "均衡频谱"),
    WAVE("wave", "流体波浪"),
    HYBRID("hybrid", "复合极光"),
    PULSE("pulse", "声学光环");

    /**
     * Wraps around, so PULSE.next() gives SPECTRUM.
     */
    fun next(): RhythmVisualizerMode = entries[(ordinal + 1) % entries.size]

    companion object {
        fun fromKey(key: String): RhythmVisualizerMode = entries.firstOrNull { it.key == key } ?: SPECTRUM
    }
}
