/*
 * Lists three stream source modes; each constant's code string matches its own name and carries a
 * display title and description.
 */
package com.belnevio.fm.data.model

/**
 * 多流源自适应切换策略 (Stream Source Mode)
 */
enum class StreamSourceMode(val code: String, val title: String, val desc: String) {
    HYBRID("HYBRID", "智能极速模式 (推荐)", "官方专线首选起播，遇网络阻断自动无感容灾热切至公网备用"),
    DEDICATED_ONLY("DEDICATED_ONLY", "纯净官方专线", "仅检索与播放高可用官方专线，享受毫秒级秒开与高稳定度广播"),
    PUBLIC_ONLY("PUBLIC_ONLY", "全球公网广播", "仅使用 Radio-Browser 开放网络广播源，涵盖全球多国多流派频道")
}
