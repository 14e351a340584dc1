/*
 * Stores a composable lambda that renders 12.5.sp placeholder text for a name field.
 */
package com.belnevio.fm.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Color.Unspecified sets no colour here, so it comes from the text style or the surrounding
 * content colour.
 */
internal val addToScenarioBottomSheetNamePlaceholder: @Composable (() -> Unit) = { Text(
    text = "\u8f93\u5165\u573a\u666f\u540d\u79f0\uff0c\u5982\uff1a\u5927\u6e7e\u533a\u7ecf\u5178\u3001\u6df1\u591c\u767d\u566a\u97f3...",
    color = Color.Unspecified,
    fontSize = 12.5.sp
) }
