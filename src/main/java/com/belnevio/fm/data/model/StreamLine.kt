package com.belnevio.fm.data.model

import kotlinx.serialization.Serializable

/**
 * 电台流路线
 */
@Serializable
data class StreamLine(
    val id: String = "line-1",
    val name: String = "官方专线",
    val url: String,
    val isPrimary: Boolean = true,
    val priority: Int = 1
)
