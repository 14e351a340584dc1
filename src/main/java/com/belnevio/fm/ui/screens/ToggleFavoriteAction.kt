package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation

/**
 * Binds one station so the toggle callback fits a no-argument click slot.
 */
private class ToggleFavoriteAction(
    private val onToggleFavorite: (RadioStation) -> Unit,
    private val station: RadioStation
) : () -> Unit {
    override fun invoke() { onToggleFavorite(station) }
}
