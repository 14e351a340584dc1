/*
 * Button label content showing "关闭" (Close) in DragonTheme's secondary text colour, drawn within
 * the button's RowScope.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belnevio.fm.ui.theme.DragonTheme

internal val CloseButtonLabel: @Composable RowScope.() -> Unit = {
    Text("关闭", color = DragonTheme.textSecondary)
                    }
