package com.belnevio.fm.data.model

/**
 * A tag shown on a station: name is the label, searchQuery is what a tap opens; isRegion marks the
 * region tag.
 */
data class ChineseTag(
    val name: String,
    val searchQuery: String,
    val isRegion: Boolean = false
)
