/*
 * Draws the shared top bar: a back button, a bold 18sp title, then the actions supplied by the
 * caller. statusBarsPadding keeps the row below the system status bar.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Title bar of the Library, Radar and Settings screens: back, title, then the screen's own actions.
 */
@Composable
internal fun ScreenHeader(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = DragonTheme.textPrimary)
        }
        // weight(1f) makes the title take all the remaining width, which pushes the actions to the
        // right edge.
        Text(title, color = DragonTheme.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Actions run in the Row's scope, so they can use RowScope modifiers. The default empty
        // lambda leaves only the back button and the title.
        actions()
    }
}
