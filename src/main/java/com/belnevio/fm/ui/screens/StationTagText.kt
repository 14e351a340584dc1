/*
 * Renders a tag's name as a small label, coloring region tags with the theme's primary color and
 * all other tags with its secondary text color.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.ChineseTag
import com.belnevio.fm.ui.theme.DragonTheme

@Composable
private fun StationTagText(
    tag: ChineseTag
) {
    // Weight stays normal for both kinds, so color alone separates region tags; the 9.5sp text
    // gets 5dp by 1.5dp padding.
    Text(
        tag.name,
        fontSize = 9.5.sp,
        color = if (tag.isRegion) DragonTheme.primary else DragonTheme.textSecondary,
        fontWeight = FontWeight.Normal,
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.5.dp)
    )
}
