/*
 * Fills a lazy row with up to four category tags, each drawn as a rounded, glass-styled surface
 * holding the tag's name. Tapping a surface runs a remembered TagClickAction, which hands the
 * tag's search query to onOpenTag, while CategoryTagLabel renders the text.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.ChineseTag
import com.belnevio.fm.ui.theme.DragonTheme

private class CategoryTagsRowContent(
    private val categoryTags: List<ChineseTag>,
    private val onOpenTag: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Only the first four tags are shown. A shorter list shows all of them, and an empty list
        // adds no items.
        val list = categoryTags.take(4)
        // With a null key, items are keyed by position, so a reordered list counts as changed
        // items rather than moved ones. Every item shares one null content type.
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

/**
 * Opens the tag's search query, like the small tag chips; the label shows its name.
 */
private class TagClickAction(
    private val onOpenTag: (String) -> Unit,
    private val tag: ChineseTag
) : () -> Unit {
    override fun invoke() = onOpenTag(tag.searchQuery)
}

@Composable
private fun CategoryTagLabel(tag: ChineseTag) {
    // Uses the theme's primary text color with alpha set to 0.85 rather than scaled, at 11 sp.
    Text(
        tag.name,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = DragonTheme.textPrimary.copy(alpha = 0.85f),
        fontSize = 11.sp
    )
}
