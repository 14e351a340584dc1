/*
 * Fills a dropdown column with per-station actions in a fixed order: pin, rename, favourite,
 * remove, block. The first three appear only when their callback is non-null. Remove and block are
 * always present. Every item writes false to the shared expanded flag before it runs its callback.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.LiveRed

/**
 * Declared on ColumnScope, so it can only be called inside a column-scoped content lambda, such as
 * a dropdown menu's content.
 */
@Composable
internal fun ColumnScope.StationMenuContent(
    onPin: (() -> Unit)?,
    onRename: (() -> Unit)?,
    onToggleFavorite: (() -> Unit)?,
    onRemove: () -> Unit,
    onBlock: () -> Unit,
    menuExpandedState: MutableState<Boolean>,
    isFavorite: Boolean,
) {
    // A null callback leaves the item out entirely rather than showing it disabled.
    if (onPin != null) {
        DropdownMenuItem(
            text = StationMenuPinLabel,
            onClick = {
                menuExpandedState.value = false
                onPin()
            },
            leadingIcon = StationMenuPinIcon,
        )
    }
    if (onRename != null) {
        DropdownMenuItem(
            text = StationMenuRenameLabel,
            onClick = {
                menuExpandedState.value = false
                onRename()
            },
            leadingIcon = StationMenuRenameIcon,
        )
    }
    // isFavorite is only read when this item is shown. It picks both the label and the icon: true
    // gives a filled heart with the unfavourite label, and false gives an outlined heart with the
    // add-to-favourites label.
    if (onToggleFavorite != null) {
        DropdownMenuItem(
            text = {
                Text(
                    text = if (isFavorite) "取消收藏" else "加入收藏",
                    color = DragonTheme.textPrimary,
                    fontSize = 13.sp,
                )
            },
            onClick = {
                menuExpandedState.value = false
                onToggleFavorite()
            },
            leadingIcon = {
                Icon(
                    imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = LiveRed,
                )
            },
        )
    }
    // Remove and block take non-null callbacks, so even with all three optional callbacks null,
    // the menu still holds these two items.
    DropdownMenuItem(
        text = StationMenuRemoveLabel,
        onClick = {
            menuExpandedState.value = false
            onRemove()
        },
        leadingIcon = StationMenuRemoveIcon,
    )
    DropdownMenuItem(
        text = StationMenuBlockLabel,
        onClick = {
            menuExpandedState.value = false
            onBlock()
        },
        leadingIcon = StationMenuBlockIcon,
    )
}
