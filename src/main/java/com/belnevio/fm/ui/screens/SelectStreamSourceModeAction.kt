/*
 * Wraps a chosen StreamSourceMode and a callback into a no-argument action that passes that mode
 * on.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.StreamSourceMode

internal class SelectStreamSourceModeAction(
    private val onSelect: (StreamSourceMode) -> Unit,
    private val mode: StreamSourceMode
) : () -> Unit {
    override fun invoke() = onSelect(mode)
}
