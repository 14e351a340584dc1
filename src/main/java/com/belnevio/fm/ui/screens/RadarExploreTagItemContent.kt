/*
 * Draws one tag chip of a lazy list for a given index, as a rounded clickable surface. The
 * selected look swaps in primary colours, bold text and a leading dot. Selection is read from a
 * shared State on each call, so chips pick up the latest value when recomposed. A tap sends the
 * chip's item back through the supplied callback. A numeric count follows the title only when it
 * is positive.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.RealExploreTagItem
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Holds the items, the selected-tag state and the callback, so that invoke can serve as the item
 * content for every index of the list.
 */
internal class RadarExploreTagItemContent(
    private val items: List<RealExploreTagItem>,
    private val selectedTag: State<String>,
    private val onSelectSubTag: (RealExploreTagItem) -> Unit,
) {
    /**
     * The index must lie in 0 until items.size, or the lookup below throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A tag counts as selected when the current selection matches its title or any of its search terms
        val isSelected = item.title == selectedTag.value || selectedTag.value in item.searchTerms
        // The lambda captures this item, so a tap reports the chip that was drawn with this item.
        val onClick: () -> Unit = { onSelectSubTag(item) }
        // Selected chips get a 20% primary tint with a primary border. Other chips use the glass
        // surface and glass border colours.
        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(8.dp),
            color = if (isSelected) DragonTheme.primary.copy(alpha = 0.20f) else DragonTheme.glassSurface,
            border = BorderStroke(1.dp, if (isSelected) DragonTheme.primary else DragonTheme.glassBorder),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the selected chip shows a 4dp primary dot and then a 4dp gap before its
                // title.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(DragonTheme.primary),
                    )
                    Spacer(Modifier.width(4.dp))
                }
                Text(
                    text = item.title,
                    color = if (isSelected) DragonTheme.primary else DragonTheme.textSecondary,
                    fontSize = 11.5.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                )
                // A count of zero or less hides the number and its spacer. For example, a
                // countHint of 12 shows "12" after a 3dp gap.
                if (item.countHint > 0) {
                    Spacer(Modifier.width(3.dp))
                    // The count is dimmed: primary at 75% alpha when selected, and secondary text
                    // at 55% alpha otherwise.
                    Text(
                        text = item.countHint.toString(),
                        color = if (isSelected) DragonTheme.primary.copy(alpha = 0.75f) else DragonTheme.textSecondary.copy(alpha = 0.55f),
                        fontSize = 9.5.sp,
                    )
                }
            }
        }
    }
}
