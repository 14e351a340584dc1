/*
 * Draws one tag from a list as a small rounded chip inside a lazy list item, and tapping the chip
 * passes that tag's searchQuery to onOpenTag.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.data.model.ChineseTag
import com.belnevio.fm.ui.theme.DragonTheme

@Composable
fun LazyItemScope.EditorialSmallTagChip(items: List<ChineseTag>, index: Int, onOpenTag: (String) -> Unit) {
    // index must lie within items, or this lookup throws before anything is drawn.
    val tag = items[index]
    // The click lambda is remembered, keyed on onOpenTag and tag, so it is rebuilt only when
    // either of them changes and stays the same instance across other recompositions.
    val onClick = remember(onOpenTag, tag) {
        { onOpenTag(tag.searchQuery) }
    }
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(6.dp),
        color = DragonTheme.glassSurface,
        border = BorderStroke(0.5.dp, DragonTheme.glassBorder)
    ) {
        // The name is drawn at 85% alpha of the primary text color, at 10 sp.
        Text(tag.name, modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.5.dp), color = DragonTheme.textPrimary.copy(alpha = 0.85f), fontSize = 10.sp)
    }
}
