package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.belnevio.fm.data.model.ChineseTag
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Renders each category tag as a clickable bordered chip, passing the tag to TagClickAction.
 */
private class CategoryTagsRowContent(
    private val categoryTags: List<ChineseTag>,
    private val onOpenTag: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // At most the first four tags are shown; an empty list yields no items.
        val list = categoryTags.take(4)
        // Items are keyed by position, so a reordered list reuses slots by index.
        lazyRow.items(
            count = list.size,
            key = null,
            contentType = { null }
        ) { index ->
            val tag = list[index]
            Surface(
                onClick = remember(onOpenTag, tag) {
                    TagClickAction(
                        onOpenTag,
                        tag
                    )
                },
                shape = RoundedCornerShape(8.dp),
                color = DragonTheme.glassSurface,
                border = BorderStroke(0.5.dp, DragonTheme.glassBorder)
            ) { CategoryTagLabel(tag) }
        }
    }
}
