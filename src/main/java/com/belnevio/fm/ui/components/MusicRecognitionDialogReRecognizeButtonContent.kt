package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Static content of the re-recognize button in [MusicRecognitionDialog].
 */
@Suppress("ktlint:standard:property-naming")
internal val musicRecognitionDialogReRecognizeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = DragonTheme.textSecondary
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "\u91cd\u65b0\u8bc6\u522b",
        color = DragonTheme.textSecondary,
        fontSize = 12.sp
    )
}
