package com.belnevio.fm.data.model

import androidx.compose.ui.graphics.vector.ImageVector

/** 自定义场景可选的现代图标定义，带中文语义标签。
 */
data class ModernIconOption(
    val key: String,
    val label: String,
    val icon: ImageVector
)
