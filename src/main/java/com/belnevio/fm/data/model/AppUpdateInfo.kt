package com.belnevio.fm.data.model

import kotlinx.serialization.Serializable

/**
 * 最新发布版本信息
 */
@Serializable
data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val releaseNotes: String = "",
    val downloadUrl: String,
    val forceUpdate: Boolean = false
)
