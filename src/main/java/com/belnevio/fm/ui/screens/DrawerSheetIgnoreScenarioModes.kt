/*
 * A callback that takes a CustomScenarioMode list and does nothing with it.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.CustomScenarioMode

private object DrawerSheetIgnoreScenarioModes : (List<CustomScenarioMode>) -> Unit {
    override fun invoke(value: List<CustomScenarioMode>) {}
}
