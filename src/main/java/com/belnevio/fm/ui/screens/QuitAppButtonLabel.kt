/*
 * Button label showing "退出应用" (quit app) in fixed Color.White rather than a DragonTheme colour,
 * within the button's RowScope.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val QuitAppButtonLabel: @Composable RowScope.() -> Unit = {
    Text("退出应用", color = Color.White)
                    }
