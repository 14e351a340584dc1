package com.belnevio.fm.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

// 侧边 Drawer 里单个"电台模式"行的数据 — 内置场景 + 用户自创的混合，统一形态
data class DrawerModeItem(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val iconEmoji: String? = null,
    val iconVector: ImageVector? = null,
    val scenarioKey: String,
    val isCustom: Boolean = false,
    val isFavoriteMode: Boolean = false,
    val stationCount: Int = 0,
)
