/*
 * Bold dialog title reading quit followed by the app's name, in DragonTheme's primary text colour,
 * taking no RowScope receiver.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.belnevio.fm.ui.theme.DragonTheme

internal val QuitDialogTitle: @Composable () -> Unit = {
    Text(
            text = "退出 LX FM",
            color = DragonTheme.textPrimary,
            fontWeight = FontWeight.Bold
        )}
