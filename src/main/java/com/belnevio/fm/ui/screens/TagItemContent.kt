/*
 * Draws one tag chip for a lazy list row, using the item at the given index in the items list.
 * Selection is worked out again on each composition by reading the shared selectedTag state. When
 * that value changes, the chip restyles with a tinted fill, a primary border, a leading dot and
 * bold text. Tapping the chip passes its item to onSelectSubTag through a SubTagSelectAction.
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

private class TagItemContent(
    private val items: List<RealExploreTagItem>,
    private val selectedTag: State<String>,
    private val onSelectSubTag: (RealExploreTagItem) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within items; an out-of-range index throws rather than drawing an
        // empty chip.
        val tagItem = items[index]
        // A tag counts as selected when its title or one of its search terms matches the current tag
        val isSelected = tagItem.title == selectedTag.value || tagItem.searchTerms.contains(selectedTag.value)
        val color = if (isSelected) DragonTheme.primary.copy(alpha = 0.2f) else DragonTheme.glassSurface
        val borderColor = if (isSelected) DragonTheme.primary else DragonTheme.glassBorder

        // SubTagSelectAction wraps the click, so the handler receives this exact tagItem rather
        // than reading the list again by index.
        Surface(
            onClick = SubTagSelectAction(onSelectSubTag, tagItem),
            shape = RoundedCornerShape(8.dp),
            color = color,
            border = BorderStroke(1.dp, borderColor)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 4dp dot and the 4dp spacer appear only when selected, so a selected chip is
                // 8dp wider than an unselected chip with the same title.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(DragonTheme.primary)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                }
                val textColor = if (isSelected) DragonTheme.primary else DragonTheme.textSecondary
                Text(
                    text = tagItem.title,
                    color = textColor,
                    fontSize = 11.5.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                )
                // A countHint of zero or below hides both the spacer and the number; for example,
                // 12 is shown as "12" after a 3dp gap.
                if (tagItem.countHint > 0) {
                    Spacer(modifier = Modifier.width(3.dp))
                    // The count uses a faded form of the title color: primary at 75% alpha when
                    // selected, and secondary text at 55% alpha otherwise.
                    val countColor = if (isSelected) DragonTheme.primary.copy(alpha = 0.75f) else DragonTheme.textSecondary.copy(alpha = 0.55f)
                    Text(
                        text = "${tagItem.countHint}",
                        color = countColor,
                        fontSize = 9.5.sp
                    )
                }
            }
        }
    }
}
