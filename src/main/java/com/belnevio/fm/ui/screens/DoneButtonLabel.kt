/*
 * Button label content showing "完成" (Done) in DragonTheme's primary, not secondary, text colour,
 * drawn within the button's RowScope.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belnevio.fm.ui.theme.DragonTheme

internal val DoneButtonLabel: @Composable RowScope.() -> Unit = {
    Text("完成", color = DragonTheme.textPrimary)
                    }
