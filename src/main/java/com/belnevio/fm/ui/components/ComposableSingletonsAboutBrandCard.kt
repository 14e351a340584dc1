/*
 * Groups stored composable lambdas used as slot content for an about dialog and its buttons. Each
 * lambda is created once with the object and reused on every recomposition. The button lambdas run
 * in a RowScope and pair a 14.dp icon, a 6.dp spacer and a 12.sp SemiBold label. The title and
 * close-button lambdas are plain Text calls. The body lambda delegates to AboutBrandCard.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.DragonCyan

/**
 * Properties are initialised once, on first access to the object. Theme colours are still read
 * inside each lambda body, so they follow DragonTheme on every composition.
 */
internal object ComposableSingletonsAboutBrandCard {

    /**
     * The icon has a null contentDescription, so accessibility services read only the label that
     * follows. The icon and label both use DragonTheme.primary.
     */
    internal val copyOfficialAccountButtonContent: @Composable (RowScope.() -> Unit) = { Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = DragonTheme.primary
    )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "\u590d\u5236\u516c\u4f17\u53f7",
            color = DragonTheme.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        ) }

    /**
     * Uses the same 14.dp icon, 6.dp gap and 12.sp label as copyOfficialAccountButtonContent, but
     * tints both the icon and the text with DragonCyan.
     */
    internal val giteeOpenSourceButtonContent: @Composable (RowScope.() -> Unit) = { Icon(
        imageVector = Icons.Default.Code,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = DragonCyan
    )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Gitee \u5f00\u6e90",
            color = DragonCyan,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        ) }

    /**
     * No fontSize is set, so the size comes from Text's default style.
     */
    internal val aboutDialogCloseButtonContent: @Composable (RowScope.() -> Unit) = { Text(
        text = "\u5173\u95ed",
        color = DragonTheme.primary,
        fontWeight = FontWeight.Bold
    ) }

    internal val aboutDialogTitle: @Composable (() -> Unit) = { Text(
        text = "\u5173\u4e8e\u4f5c\u8005\u4e0e\u516c\u4f17\u53f7",
        color = DragonTheme.textPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    ) }

    /**
     * Passes full width and showBrandHeader = true; what the header shows is decided inside
     * AboutBrandCard.
     */
    internal val aboutDialogBrandCard: @Composable (() -> Unit) = { AboutBrandCard(
        modifier = Modifier.fillMaxWidth(),
        showBrandHeader = true
    ) }
}
