/*
 * Groups explore tags under one named heading with a Compose vector icon.
 */
package com.belnevio.fm.data.model

import androidx.compose.ui.graphics.vector.ImageVector

data class RealExploreTagGroup(
    val groupName: String,
    val icon: ImageVector,
    val tags: List<RealExploreTagItem>
)
