/*
 * Holds one scenario pill's title, icon and scenario key, with flags for country-picker and local
 * pills.
 */
package com.belnevio.fm.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class ScenarioPillItem(
    val id: String,
    val title: String,
    val icon: ImageVector,
    val scenarioKey: String,
    val isCountryPicker: Boolean = false,
    val isLocal: Boolean = false
)
