/*
 * Returns a scenario target's id, typed as Any so it can serve as a key function.
 */
package com.belnevio.fm.ui.components

internal object ScenarioTargetIdSelector : (ScenarioTargetItem) -> Any {
    override fun invoke(target: ScenarioTargetItem) = target.id
}
