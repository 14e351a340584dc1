package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Static content of the search-on-music-platform button in [MusicRecognitionDialog].
 */
@Suppress("ktlint:standard:property-naming")
internal val musicRecognitionDialogSearchOnPlatformButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.OpenInNew,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = DragonTheme.textSecondary
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "\u53bb\u97f3\u4e50\u5e73\u53f0\u641c\u7d22",
        color = DragonTheme.textSecondary,
        fontSize = 12.sp
    )
}
