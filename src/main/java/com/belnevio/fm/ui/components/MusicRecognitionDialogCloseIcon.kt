package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Static close icon content for [MusicRecognitionDialog].
 */
@Suppress("ktlint:standard:property-naming")
internal val musicRecognitionDialogCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        modifier = Modifier.size(18.dp),
        tint = DragonTheme.textSecondary
    )
}
