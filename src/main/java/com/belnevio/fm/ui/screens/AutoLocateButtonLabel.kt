package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonCyan

/**
 * Auto-locate label at 12sp, in the fixed DragonCyan value instead of a DragonTheme text colour.
 */
internal val AutoLocateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
                        text = "自动定位",
                        color = DragonCyan,
                        fontSize = 12.sp
                    )
                }
