/*
 * Draws one row of a drawer list of modes as a bordered card: an icon and tint chosen from the
 * mode's flags, a title with a one-line kind label, and then move-up and move-down buttons. Custom
 * modes also get edit and delete buttons, and built-in modes get a hide button. The class holds
 * the lists, the reorder callback and two MutableState holders, and invoke is called once per
 * lazy-list index. Reorder clicks rebuild allModes and send its scenario keys to the callback,
 * while the edit, delete and hide actions are given the state holders.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.resolveScenarioIcon
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonGold
import com.belnevio.fm.ui.theme.LiveRed

/**
 * items supplies the mode shown at each index, while allModes is the full ordered list that the
 * move buttons rebuild and report to onReorderAllScenarios as a list of scenario keys.
 */
class DrawerModeItemContent(
    private val items: List<DrawerModeItem>,
    private val allModes: List<DrawerModeItem>,
    private val onReorderAllScenarios: (List<String>) -> Unit,
    private val customScenarios: List<CustomScenarioMode>,
    private val customScenarioToEdit: MutableState<CustomScenarioMode?>,
    private val modeToDelete: MutableState<DrawerModeItem?>,
) {
    @Composable
    operator fun invoke(itemsIndexedScope: LazyItemScope, index: Int) {
        // index must be a valid position in items, and the same index is then used as the position
        // in allModes for moving and for enabling the arrows, so the two lists are expected to
        // line up.
        val item = items[index]

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = DragonTheme.glassSurface,
            border = BorderStroke(1.dp, DragonTheme.glassBorder),
        ) {
            // These are local copies of fields and parameters, and the click lambda and the action
            // objects below capture these copies rather than the class properties.
            val fillMaxWidth = Modifier.fillMaxWidth()
            val outerPadding = fillMaxWidth.padding(horizontal = 10.dp, vertical = 8.dp)
            val centerVertically = Alignment.Companion.CenterVertically
            val mode = item
            val modeIndex = index
            val allModes = this.allModes
            val onReorder = onReorderAllScenarios
            val customScenarios = this.customScenarios
            val scenarioToEdit = customScenarioToEdit
            val modeToDelete = this.modeToDelete
            Row(
                modifier = outerPadding,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = centerVertically
            ) {
                // A non-blank emoji wins; otherwise the vector icon is used, and if that is null
                // too, a radio icon. For example, an emoji of "  " is blank, so iconVector is
                // used.
                val iconEmoji = mode.iconEmoji
                val icon =
                if (iconEmoji != null && !iconEmoji.isBlank()) {
                    resolveScenarioIcon(mode.iconEmoji)
                } else {
                    mode.iconVector ?: Icons.Outlined.Radio
                }
                // isCustom is checked first, so a mode that is both custom and favourite is tinted
                // cyan.
                val color =
                if (mode.isCustom) DragonCyan else if (mode.isFavoriteMode) DragonGold else DragonTheme.primary
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = color,
                )
                Spacer(Modifier.width(10.dp))
                // weight with fill = true gives this column all the width left after the icon and
                // buttons, which pushes the buttons to the row's end, and Ellipsis with maxLines 1
                // keeps long titles on a single line.
                Column(modifier = Modifier.weight(1.0f, true)) {
                    Text(
                        text = mode.title,
                        color = DragonTheme.textPrimary,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Companion.SemiBold,
                        overflow = TextOverflow.Companion.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                    // Unlike the tint, this label checks isFavoriteMode before isCustom, and only
                    // the custom label has stationCount joined into its text.
                    Text(
                        text = if (mode.isFavoriteMode) "\u6211\u7684\u6536\u85cf" else if (mode.isCustom) "\u81ea\u5b9a\u4e49\u573a\u666f (" + mode.stationCount + " \u53f0)" else "\u5185\u7f6e\u573a\u666f",
                        color = DragonTheme.textSecondary,
                        fontSize = 10.5.sp,
                        softWrap = false,
                    )
                }
                // Moving up needs a slot above, so it is disabled at index 0.
                val canMoveUp = modeIndex > 0
                IconButton(
                    onClick = {
                        // This swaps with the previous item: [A,B,C] at index 1 becomes [B,A,C].
                        val newList = allModes.toMutableList()
                        newList.add(modeIndex - 1, newList.removeAt(modeIndex))
                        onReorder(newList.map { it.scenarioKey })
                    },
                    modifier = Modifier.size(28.dp),
                    enabled = canMoveUp,
                    content = { MoveUpIcon(modeIndex)() },
                )
                // Enabled only before the last position of allModes: with three modes, index 2
                // gives 2 < 2, which is false, so the button is disabled. The click is a
                // MoveDownAction object built from the index, the list and the callback.
                val canMoveDown = modeIndex < allModes.size - 1
                IconButton(
                    onClick = MoveDownAction(
                        modeIndex,
                        allModes,
                        onReorder
                    ),
                    modifier = Modifier.size(28.dp),
                    enabled = canMoveDown,
                    content = { MoveDownIcon(modeIndex, allModes)() },
                )
                // Custom modes get edit and delete buttons, and built-in modes, in the final
                // branch, get a hide button instead.
                if (mode.isCustom) {
                    // EditScenarioAction is built anew on each recomposition and receives the
                    // custom scenario list together with the holder for the scenario to edit.
                    IconButton(
                        onClick = EditScenarioAction(
                            customScenarios,
                            mode,
                            scenarioToEdit
                        ),
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(Icons.Outlined.Edit, "编辑", Modifier.size(16.dp), tint = DragonTheme.textSecondary)
                    }
                    // remember(mode) keeps one action object and builds a new one only when mode
                    // changes, so the click handler stays the same across recompositions.
                    val deleteAction = remember(mode) {
                        DeleteModeAction(
                            mode,
                            modeToDelete
                        )
                    }
                    IconButton(
                        onClick = deleteAction,
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(Icons.Outlined.Delete, "删除", Modifier.size(16.dp), tint = LiveRed)
                    }
                } else if (mode.isFavoriteMode) {
                    // Favourites can only be reordered.
                } else {
                    // Built-in modes use DeleteModeConfirmAction, also remembered per mode, and it
                    // is handed the same modeToDelete holder as the custom delete action.
                    val hideAction = remember(mode) {
                        DeleteModeConfirmAction(
                            mode,
                            modeToDelete
                        )
                    }
                    IconButton(
                        onClick = hideAction,
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(Icons.Outlined.VisibilityOff, "隐藏", Modifier.size(16.dp), tint = DragonTheme.textSecondary)
                    }
                }
            }
        }
    }
}
