/*
 * Binds one station to MainViewModel.toggleFavorite, giving a no-argument callback that passes
 * that station on each call.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class ToggleFavoriteAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(station)
    }
}
