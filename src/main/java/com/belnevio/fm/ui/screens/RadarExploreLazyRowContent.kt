/*
 * Adds one scenario-mode slot card per custom scenario to a lazy list, and wires each card's
 * name-edit action into two mutable states that the caller owns and reads.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.belnevio.fm.data.model.CustomScenarioMode

internal fun LazyListScope.radarExploreLazyRowContent(customScenarios: State<List<CustomScenarioMode>>, replaceModeId: MutableState<String>, modeTitleInput: MutableState<String>) {
    // The state is read here, so a new list value recomposes this scope and rebuilds the cards; an
    // empty list adds none.
    val items = customScenarios.value
    // Editing a card stores its id in replaceModeId and sets modeTitleInput to its title, or to
    // UiText.MODE_UNNAMED when the title is blank. The subtitle is ACTIVE_SCENARIO only when
    // scenarioText is not blank.
    items(items) { mode ->
        ModeSlotCard(
            icon = EnergyIcons.Dynamic,
            modeName = mode.title,
            modeNumber = mode.displayNumber,
            scenarioSubtitle = mode.scenarioText,
            isCurrentScenario = false,
            onEditName = { 
                replaceModeId.value = mode.id
                modeTitleInput.value = mode.title.ifBlank { UiText.MODE_UNNAMED }
            },
            panelTitle = UiText.PANEL_SCENARIO_MODE,
            subtitle = if (mode.scenarioText.isNotBlank()) UiText.ACTIVE_SCENARIO else UiText.DEFAULT_SCENARIO,
            modifier = Modifier.radarActivePanel(UiText.PANEL_SCENARIO_MODE)
        )
    }
}
