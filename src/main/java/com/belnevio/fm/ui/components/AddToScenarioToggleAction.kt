/*
 * Toggles the target scenario through the callback, passing its title, then shows a toast saying
 * whether it was added or removed.
 */
package com.belnevio.fm.ui.components

import android.content.Context
import android.widget.Toast

internal class AddToScenarioToggleAction(
    private val onToggleInScenario: (String) -> Unit,
    private val target: ScenarioTargetItem,
    private val isIncluded: Boolean,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        onToggleInScenario(target.title)
        // isIncluded is the state from before the toggle, so false means the item has just been
        // added.
        val msg = if (!isIncluded) "已加入「${target.title}」" else "已从「${target.title}」移除"
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
