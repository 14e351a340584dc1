/*
 * Button label content showing "取消" (Cancel) in DragonTheme's secondary text colour, drawn within
 * the button's RowScope.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belnevio.fm.ui.theme.DragonTheme

internal val CancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("取消", color = DragonTheme.textSecondary)
                }
