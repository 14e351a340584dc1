/*
 * A callback that starts one station through viewModel.playStation and then calls onBack, so
 * navigation happens only after playStation returns.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class PlayStationAndBackAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.playStation(station)
        onBack()
    }
}
