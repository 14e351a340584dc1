package com.belnevio.fm.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * RadioStation — 电台数据模型
 */
@Serializable
data class RadioStation(
    @SerialName("stationuuid")
    val id: String,
    val name: String,
    val url: String,                          // 公网主线地址
    @SerialName("url_resolved")
    val urlResolved: String? = null,
    val favicon: String? = null,
    val country: String = "",
    val state: String? = null,
    val tags: String = "",
    val codec: String = "MP3",
    val bitrate: Int = 128,
    @SerialName("votes")
    val voteCount: Int = 0,
    val homepage: String? = null,

    /** 频率 (如 98.7f) */
    val frequency: Float = 98.7f,

    val latitude: Float? = null,

    /** 是否已收藏 */
    val isFavorite: Boolean = false,

    /** 多播放线路列表 */
    val lines: List<StreamLine> = emptyList(),

    /** 当前激活的播放线路索引 */
    val activeLineIndex: Int = 0,

    /** 当前节目信息 */
    val currentProgram: String? = null,

    /** 是否有专属线路 */
    val hasDedicatedLine: Boolean = false
) {
    /** 当前线路 */
    val currentLine: StreamLine?
        get() = lines.getOrNull(activeLineIndex) ?: lines.firstOrNull()

    /** 当前播放 URL：优先线路，降级到主线 */
    val playUrl: String
        get() = currentLine?.url?.takeIf { it.isNotBlank() }
            ?: urlResolved?.takeIf { it.isNotBlank() }
            ?: url

    /** 标签列表（拆分 tags 字段） */
    val tagList: List<String>
        get() = tags.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /** 展示用频率字符串 */
    val formattedFrequency: String
        get() = "%.1f MHz".format(frequency)

    /** 展示用地区名 */
    val formattedRegion: String
        get() = ChineseTagHelper.formatRegionName(state, country)

    /** 有效线路：无线路时回退到主线 */
    val effectiveLines: List<StreamLine>
        get() = lines.ifEmpty {
            // A urlResolved of only spaces is blank, so url is used instead.
            val fallback = urlResolved?.takeIf { it.isNotBlank() } ?: url
            // When both are blank no line is built, while a non-empty lines list is returned
            // unchanged even if its URLs are blank.
            if (fallback.isNotBlank()) listOf(
                StreamLine(
                    "default",
                    "公网主线",
                    fallback,
                    false,
                    2
                )
            ) else emptyList()
        }
}
