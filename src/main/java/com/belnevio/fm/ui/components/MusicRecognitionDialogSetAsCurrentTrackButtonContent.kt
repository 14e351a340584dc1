package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Static content of the set-as-current-track button in [MusicRecognitionDialog].
 */
@Suppress("ktlint:standard:property-naming")
internal val musicRecognitionDialogSetAsCurrentTrackButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.AutoAwesome,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = DragonTheme.textPrimary
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "\u8bbe\u4e3a\u5f53\u524d\u66f2\u76ee",
        color = DragonTheme.textPrimary,
        fontSize = 12.5.sp
    )
}
