/*
 * Dialog title content showing "清空收听足迹" (clear listening history) in bold, in DragonTheme's
 * primary text colour, taking no RowScope receiver.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.belnevio.fm.ui.theme.DragonTheme

internal val ClearHistoryDialogTitle: @Composable () -> Unit = {
    Text(
            text = "清空收听足迹",
            color = DragonTheme.textPrimary,
            fontWeight = FontWeight.Bold
        )}
