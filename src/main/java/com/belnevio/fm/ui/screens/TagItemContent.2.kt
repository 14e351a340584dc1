package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.runtime.ReadOnlyComposable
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
    private val selectedTagState: State<String>,
    private val onSelectSubTag: (RealExploreTagItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list must be built with items.size entries.
        val item = with(scope) { items.get(index) }
        // A chip counts as selected on an exact title match or when its search terms include the
        // selected tag, so several chips can be highlighted at once.
        val isSelected = item.title == selectedTag || item.searchTerms.contains(selectedTag)
        Surface(
            onClick = { onSelectSubTag(item) },
            shape = RoundedCornerShape(8.dp),
            color = if (isSelected) DragonTheme.primary.copy(alpha = 0.2f) else DragonTheme.glassSurface,
            border = BorderStroke(1.dp, if (isSelected) DragonTheme.primary else DragonTheme.glassBorder)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Small dot marking the selected tag
                if (isSelected) {
                    // The dot and its spacer appear only when selected, so unselected titles start
                    // flush with the padding.
                    Box(
                        Modifier
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(DragonTheme.primary)
                    )
                    Spacer(Modifier.width(4.dp))
                }
                Text(
                    text = item.title,
                    color = if (isSelected) DragonTheme.primary else DragonTheme.textSecondary,
                    fontSize = 11.5.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                )
                // Zero or negative counts hide both the number and its spacer.
                if (item.countHint > 0) {
                    Spacer(Modifier.width(3.dp))
                    val countColor = if (isSelected) {
                        DragonTheme.primary.copy(alpha = 0.75f)
                    } else {
                        DragonTheme.textSecondary.copy(alpha = 0.55f)
                    }
                    Text(
                        text = item.countHint.toString(),
                        color = countColor,
                        fontSize = 9.5.sp
                    )
                }
            }
        }
    }

    /**
     * Read during composition, so a change to the selected tag recomposes every item that reads
     * it.
     */
    private val selectedTag: String
        @ReadOnlyComposable
        @Composable
        get() = selectedTagState.value
}
