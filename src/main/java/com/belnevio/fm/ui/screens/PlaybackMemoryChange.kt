/*
 * Passes each playback-memory toggle value straight to the view model as a callback.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class PlaybackMemoryChange(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        viewModel.setPlaybackMemoryEnabled(it)
    }
}
