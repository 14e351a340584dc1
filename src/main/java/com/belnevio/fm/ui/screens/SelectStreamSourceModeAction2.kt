/*
 * Binds one StreamSourceMode to a selection callback, giving a no-argument action that delivers
 * that mode.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.StreamSourceMode

internal class SelectStreamSourceModeAction2(
    private val onSelect: (StreamSourceMode) -> Unit,
    private val mode: StreamSourceMode
) : () -> Unit {
    override fun invoke() = onSelect(mode)
}
