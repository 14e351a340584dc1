package com.belnevio.fm.data.model

import kotlinx.serialization.Serializable

/**
 * 听歌识曲结果
 */
@Serializable
data class RecognizedSong(
    val id: String,
    val title: String,
    val artist: String,
    val shazamUrl: String
)
