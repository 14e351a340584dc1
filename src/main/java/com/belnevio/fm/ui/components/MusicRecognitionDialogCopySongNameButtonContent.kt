package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Static content of the copy-song-name button in [MusicRecognitionDialog].
 */
@Suppress("ktlint:standard:property-naming")
internal val musicRecognitionDialogCopySongNameButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = Color.White
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "\u590d\u5236\u6b4c\u540d",
        color = Color.White,
        fontSize = 12.5.sp
    )
}
