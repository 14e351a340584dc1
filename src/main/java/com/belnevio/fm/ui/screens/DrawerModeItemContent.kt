package com.belnevio.fm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.resolveScenarioIcon
import com.belnevio.fm.ui.theme.DragonTheme
import com.belnevio.fm.ui.theme.dragonCyan
import com.belnevio.fm.ui.theme.dragonGold

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Draws one drawer row for items[index]: icon, title and subtitle, move up/down buttons, then edit
 * and delete or hide actions by mode kind. The reorder checks treat index as a position in
 * allModes, so both lists must hold the modes in the same order.
 */
class DrawerModeItemContent(
    private val items: List<DrawerModeItem>,
    private val allModes: List<DrawerModeItem>,
    private val onReorderAllScenarios: (List<String>) -> Unit,
    private val customScenarios: List<CustomScenarioMode>,
    private val customScenarioToEdit: MutableState<CustomScenarioMode?>,
    private val modeToDelete: MutableState<DrawerModeItem?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemsIndexedScope: LazyItemScope, index: Int, composer: Composer, i: Int) {
        ComposerKt.sourceInformation(composer, "C183@8439L26:LazyDsl.kt#428nma")
        // Fold the changed state of the scope and the index into the change flags
        var i2 = i
        // The scope is only probed when the caller left its change bits at zero; bits the caller
        // already set are kept.
        if ((i and 0xe) == 0) {
            i2 = i or if (composer.changed(itemsIndexedScope)) 4 else 2
        }
        // Same rule for the index: its bits are only filled in when the caller did not supply
        // them.
        if ((i and 0x70) == 0) {
            i2 = i2 or if (composer.changed(index)) 32 else 16
        }
        // The row is skipped only when neither input changed and the composer is able to skip;
        // otherwise it recomposes in full.
        if ((i2 and 0x2db) != 146 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1091073711,
                    i2,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)"
                )
            }
            // Throws if index is outside items.
            val item = items[index]

            composer.startReplaceableGroup(1682300576)
            SurfaceKt.Surface_T9BRK9s(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = DragonTheme.getGlassSurface(composer, 6),
                contentColor = 0L,
                tonalElevation = 0.0f,
                shadowElevation = 0.0f,
                border = BorderStroke(1.dp, DragonTheme.getGlassBorder(composer, 6)),
                content = ComposableLambdaKt.composableLambda(composer, 1587084049, true) { composer: Composer, i: Int ->
                    if ((i and 11) != 2 || !composer.skipping) {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(
                                1587084049,
                                i,
                                -1,
                                "com.belnevio.fm.ui.screens.StudioDrawerSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StudioDrawerSheet.kt:979)"
                            )
                        }
                        // Inner row with 10dp horizontal and 8dp vertical padding around the icon,
                        // text column and action buttons.
                        val fillMaxWidth = Modifier.fillMaxWidth()
                        val outerPadding = fillMaxWidth.padding(horizontal = 10.dp, vertical = 8.dp)
                        val centerVertically = Alignment.Companion.CenterVertically
                        // Local copies of the row's inputs, read by the click handlers built
                        // further down.
                        val mode = item
                        val modeIndex = index
                        val allModes = this.allModes
                        val onReorder = onReorderAllScenarios
                        val customScenarios = this.customScenarios
                        val scenarioToEdit = customScenarioToEdit
                        val modeToDelete = this.modeToDelete
                        composer.startReplaceableGroup(693286680)
                        ComposerKt.sourceInformation(
                            composer,
                            "CC(Row)P(2,1,3)90@4553L58,91@4616L130:Row.kt#2w3rfo"
                        )
                        // Children start at the left edge and are centred vertically, so the 18dp
                        // icon lines up with the two-line text.
                        val maybeCachedBoxMeasurePolicy = RowKt.rowMeasurePolicy(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = centerVertically,
                            composer,
                            48
                        )
                        composer.startReplaceableGroup(-1323940314)
                        ComposerKt.sourceInformation(
                            composer,
                            "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh"
                        )
                        val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        val startRestartGroup =
                            composer.currentCompositionLocalMap
                        val factory = ComposeUiNode.Companion.Constructor
                        val compositionLocalMap = LayoutKt.modifierMaterializerOf(outerPadding)
                        val applier = composer.applier
                        // Layout nodes need a UI applier; any other applier fails here, before a
                        // node is created.
                        if (applier !is Applier<*>) {
                            ComposablesKt.invalidApplier()
                        }
                        // A node is created only on first insertion; recomposition reuses the
                        // existing one.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        val updater: Composer = Updater.constructor_impl(composer)
                        // Measure policy and composition locals are pushed to the node on every
                        // pass; set only applies a value that differs from the stored one.
                        Updater.set_impl_2(updater, maybeCachedBoxMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl_2(updater, startRestartGroup, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        val compositeKey = ComposeUiNode.Companion.SetCompositeKeyHash
                        // Store the composite key hash on the node when it is new or the hash changed
                        if (updater.inserting || updater.rememberedValue() != compositeKeyHash) {
                            updater.updateRememberedValue(compositeKeyHash)
                            updater.apply(compositeKeyHash, compositeKey)
                        }
                        // Applies the padding modifier to this node.
                        compositionLocalMap.invoke(
                            SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                            composer,
                            0
                        )
                        composer.startReplaceableGroup(2058660585)
                        ComposerKt.sourceInformationMarkerStart(
                            composer,
                            -326681643,
                            "C92@4661L9:Row.kt#2w3rfo"
                        )
                        val rowScope: RowScope = RowScopeInstance
                        // A non-blank emoji wins over the vector icon; a null or blank emoji falls
                        // back to iconVector, then to the radio icon.
                        val iconEmoji = mode.iconEmoji
                        val icon =
                            if (iconEmoji != null && !iconEmoji.isBlank()) {
                                resolveScenarioIcon(mode.iconEmoji)
                            } else {
                                mode.iconVector ?: Icons.Outlined.Radio
                            }
                        // Grouped because the theme lookup runs only for modes that are neither
                        // custom nor favorite.
                        composer.startReplaceableGroup(1706172969)
                        // Custom wins over favorite, so a mode flagged as both is tinted cyan.
                        val color =
                            if (mode.isCustom) dragonCyan else if (mode.isFavoriteMode) dragonGold else DragonTheme.getPrimary(
                                composer,
                                6
                            )
                        composer.endReplaceableGroup()
                        // There is no content description, so accessibility services skip the icon
                        // and the title text carries the meaning.
                        IconKt.Icon_ww6aTOc(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = color,
                            composer = composer,
                            i = 432,
                            i2 = 0
                        )
                        SpacerKt.Spacer(
                            Modifier.width(10.dp),
                            composer,
                            6
                        )
                        // Weight 1 with fill gives the text column all the width left after the
                        // icon and the fixed 28dp buttons, which pushes the buttons to the end.
                        val maybeCachedBoxMeasurePolicy2 = with(rowScope) {
                            Modifier.weight(1.0f, true)
                        }
                        composer.startReplaceableGroup(-483455358)
                        ComposerKt.sourceInformation(
                            composer,
                            "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo"
                        )
                        val maybeCachedBoxMeasurePolicy3 = ColumnKt.columnMeasurePolicy(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Companion.Start,
                            composer,
                            0
                        )
                        composer.startReplaceableGroup(-1323940314)
                        ComposerKt.sourceInformation(
                            composer,
                            "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh"
                        )
                        val compositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        val startRestartGroup5 =
                            composer.currentCompositionLocalMap
                        val factory3 = ComposeUiNode.Companion.Constructor
                        // The column node takes the weight modifier, not padding.
                        val compositionLocalMap5 = LayoutKt.modifierMaterializerOf(maybeCachedBoxMeasurePolicy2)
                        val applier3 = composer.applier
                        if (applier3 !is Applier<*>) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory3)
                        } else {
                            composer.useNode()
                        }
                        val updater5: Composer = Updater.constructor_impl(composer)
                        Updater.set_impl_2(
                            updater5,
                            maybeCachedBoxMeasurePolicy3,
                            ComposeUiNode.Companion.SetMeasurePolicy
                        )
                        Updater.set_impl_2(
                            updater5,
                            startRestartGroup5,
                            ComposeUiNode.Companion.SetResolvedCompositionLocals
                        )
                        val compositeKey3 = ComposeUiNode.Companion.SetCompositeKeyHash
                        if (updater5.inserting || updater5.rememberedValue() != compositeKeyHash2) {
                            updater5.updateRememberedValue(compositeKeyHash2)
                            updater5.apply(compositeKeyHash2, compositeKey3)
                        }
                        compositionLocalMap5.invoke(
                            SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                            composer,
                            0
                        )
                        composer.startReplaceableGroup(2058660585)
                        ComposerKt.sourceInformationMarkerStart(
                            composer,
                            276693656,
                            "C79@3979L9:Column.kt#2w3rfo"
                        )
                        val columnScope = ColumnScopeInstance
                        // The title is kept to one line and ellipsized, so a long name cannot push
                        // the buttons off the row.
                        TextKt.Text__4IGK_g(
                            text = mode.title,
                            modifier = null,
                            color = DragonTheme.getTextPrimary(composer, 6),
                            fontSize = 13.5.sp,
                            fontStyle = null,
                            fontWeight = FontWeight.Companion.SemiBold,
                            fontFamily = null,
                            letterSpacing = 0L,
                            textDecoration = null,
                            textAlign = null,
                            lineHeight = 0L,
                            overflow = TextOverflow.Companion.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            minLines = 0,
                            onTextLayout = null,
                            style = null,
                            composer = composer,
                            i = 199680,
                            i2 = 3120,
                            i3 = 120786
                        )
                        // Favorite text wins over custom text, and custom text includes
                        // stationCount. Every other mode gets one fixed label.
                        TextKt.Text__4IGK_g(
                            text = if (mode.isFavoriteMode) "\u6211\u7684\u6536\u85cf" else if (mode.isCustom) "\u81ea\u5b9a\u4e49\u573a\u666f (" + mode.stationCount + " \u53f0)" else "\u5185\u7f6e\u573a\u666f",
                            modifier = null,
                            color = DragonTheme.getTextSecondary(composer, 6),
                            fontSize = 10.5.sp,
                            fontStyle = null,
                            fontWeight = null,
                            fontFamily = null,
                            letterSpacing = 0L,
                            textDecoration = null,
                            textAlign = null,
                            lineHeight = 0L,
                            overflow = 0,
                            softWrap = false,
                            maxLines = 0,
                            minLines = 0,
                            onTextLayout = null,
                            style = null,
                            composer = composer,
                            i = 3072,
                            i2 = 0,
                            i3 = 131058
                        )
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        composer.endReplaceableGroup()
                        // Closes the column node, then its layout and Column groups; the order
                        // must mirror the starts above.
                        composer.endNode()
                        composer.endReplaceableGroup()
                        composer.endReplaceableGroup()
                        // Position 0 cannot move up.
                        val canMoveUp = modeIndex > 0
                        val modifier10 = Modifier.size(28.dp)
                        // The handlers are not remembered; each recomposition rebuilds them with
                        // the current index and list.
                        IconButtonKt.IconButton(
                            onClick = moveModeUp(
                                modeIndex,
                                allModes,
                                onReorder
                            ),
                            modifier = modifier10,
                            enabled = canMoveUp,
                            colors = null,
                            interactionSource = null,
                            content = ComposableLambdaKt.composableLambda(
                                composer,
                                1082446128,
                                true,
                                moveUpButtonContent(modeIndex)
                            ),
                            composer = composer,
                            i = 196656,
                            i2 = 24
                        )
                        // The bound uses allModes.size, not items.size. With 5 modes, indices 0 to
                        // 3 can move down and index 4 cannot.
                        val canMoveDown = modeIndex < allModes.size - 1
                        val modifier11 = Modifier.size(28.dp)
                        IconButtonKt.IconButton(
                            onClick = moveModeDown(
                                modeIndex,
                                allModes,
                                onReorder
                            ),
                            modifier = modifier11,
                            enabled = canMoveDown,
                            colors = null,
                            interactionSource = null,
                            content = ComposableLambdaKt.composableLambda(
                                composer,
                                -1671057959,
                                true,
                                moveDownButtonContent(modeIndex, allModes)
                            ),
                            composer = composer,
                            i = 196656,
                            i2 = 24
                        )
                        // Custom modes get edit and delete actions, favorites get none, and every
                        // other mode gets a hide action.
                        if (mode.isCustom) {
                            composer.startReplaceableGroup(1706177249)
                            IconButtonKt.IconButton(
                                onClick = editScenario(
                                    customScenarios,
                                    mode,
                                    scenarioToEdit
                                ),
                                modifier = Modifier.size(28.dp),
                                enabled = false,
                                colors = null,
                                interactionSource = null,
                                content = `ComposableSingletons$StudioDrawerSheetKt`.INSTANCE.`getLambda_7$app_release`(),
                                composer = composer,
                                i = 196656,
                                i2 = 28
                            )
                            composer.startReplaceableGroup(1706178148)
                            // The delete handler is remembered and rebuilt only when mode changes,
                            // so the button keeps the same lambda across recompositions.
                            val invalid = composer.changed(mode)
                            var rememberedValue = composer.rememberedValue()
                            // Empty means nothing is stored yet, as on first composition.
                            if (invalid || rememberedValue === Composer.Companion.Empty) {
                                rememberedValue = deleteModeAction(
                                    mode,
                                    modeToDelete
                                )
                                composer.updateRememberedValue(rememberedValue)
                            }
                            composer.endReplaceableGroup()
                            IconButtonKt.IconButton(
                                onClick = rememberedValue as () -> Unit,
                                modifier = Modifier.size(28.dp),
                                enabled = false,
                                colors = null,
                                interactionSource = null,
                                content = `ComposableSingletons$StudioDrawerSheetKt`.INSTANCE.`getLambda_8$app_release`(),
                                composer = composer,
                                i = 196656,
                                i2 = 28
                            )
                            composer.endReplaceableGroup()
                        } else if (mode.isFavoriteMode) {
                            // An empty group keeps the three branches structurally distinct, so a
                            // change in a mode's kind replaces the slots instead of reusing them.
                            composer.startReplaceableGroup(1706179118)
                            composer.endReplaceableGroup()
                        } else {
                            composer.startReplaceableGroup(1706178674)
                            composer.startReplaceableGroup(1706178740)
                            // Hide writes into the same modeToDelete state as delete; its handler
                            // is likewise remembered per mode.
                            val invalid = composer.changed(mode)
                            var rememberedValue2 = composer.rememberedValue()
                            if (invalid || rememberedValue2 === Composer.Companion.Empty) {
                                rememberedValue2 = hideModeAction(
                                    mode,
                                    modeToDelete
                                )
                                composer.updateRememberedValue(rememberedValue2)
                            }
                            composer.endReplaceableGroup()
                            IconButtonKt.IconButton(
                                onClick = rememberedValue2 as () -> Unit,
                                modifier = Modifier.size(28.dp),
                                enabled = false,
                                colors = null,
                                interactionSource = null,
                                content = `ComposableSingletons$StudioDrawerSheetKt`.INSTANCE.`getLambda_9$app_release`(),
                                composer = composer,
                                i = 196656,
                                i2 = 28
                            )
                            composer.endReplaceableGroup()
                        }
                        // Closes the row node and its groups in reverse order of opening.
                        ComposerKt.sourceInformationMarkerEnd(composer)
                        composer.endReplaceableGroup()
                        composer.endNode()
                        composer.endReplaceableGroup()
                        composer.endReplaceableGroup()
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd()
                        }
                    } else {
                        composer.skipToGroupEnd()
                    }
                },
                composer = composer,
                i = 12582918,
                i2 = 56
            )
            // Closes the group opened around the surface.
            composer.endReplaceableGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output of this row is kept.
            composer.skipToGroupEnd()
        }
    }
}
