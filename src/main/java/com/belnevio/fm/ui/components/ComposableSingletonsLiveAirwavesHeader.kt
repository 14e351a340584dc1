/*
 * Holds the header's two fixed icons as composable lambdas created once when the file is
 * initialised, so callers can reuse one instance across recompositions. Each draws a 20 dp
 * outlined icon tinted with the theme's primary colour.
 */
package com.belnevio.fm.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.TravelExplore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * Has a content description, so accessibility services can announce it.
 */
@Suppress("ktlint:standard:property-naming")
internal val liveAirwavesHeaderRadarExploreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.TravelExplore,
        contentDescription = "Radar Explore",
        modifier = Modifier.size(20.dp),
        tint = DragonTheme.primary
    )
}

/**
 * Matches the explore icon's size and tint, which keeps the header's icons uniform.
 */
@Suppress("ktlint:standard:property-naming")
internal val liveAirwavesHeaderLibraryIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.BookmarkBorder,
        contentDescription = "My Library",
        modifier = Modifier.size(20.dp),
        tint = DragonTheme.primary
    )
}
