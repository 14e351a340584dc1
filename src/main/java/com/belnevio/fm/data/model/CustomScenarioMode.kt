package com.belnevio.fm.data.model

import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.serialization.Serializable

/**
 * 自定义情景模式数据模型 — 用户自由创建的精选电台榜
 */
@Serializable
data class CustomScenarioMode(
    val id: String,
    val title: String,
    val iconEmoji: String = "radio",             // 图标 key，由 resolveScenarioIcon 解析
    val query: String = "",                    // 查询关键词
    val stations: List<RadioStation> = emptyList(),  // 具体电台
    val sortOrder: Int = 0,                    // 排序权重
) {
    /**
     * Has no backing field, so serialization skips it; it is resolved again from iconEmoji on
     * every read.
     */
    val iconVector: ImageVector
        get() = resolveScenarioIcon(iconEmoji)
}
