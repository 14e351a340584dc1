/*
 * Stores a composable lambda that draws the outlined Close icon at 20.dp, tinted with
 * DragonTheme.textSecondary and labelled "Close" for accessibility.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belnevio.fm.ui.theme.DragonTheme

/**
 * The tint is read when the lambda runs, not when this val is initialised.
 */
internal val addToScenarioBottomSheetCloseIcon: @Composable (() -> Unit) = { Icon(
    imageVector = Icons.Outlined.Close,
    contentDescription = "Close",
    modifier = Modifier.size(20.dp),
    tint = DragonTheme.textSecondary
) }
