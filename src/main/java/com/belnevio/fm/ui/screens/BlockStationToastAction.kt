/*
 * A no-argument callback that blocks one station through the view model and then shows a short
 * toast with its name; StationGridItemContent uses it as onBlock.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class BlockStationToastAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.blockStation(station)
        Toast.makeText(context, "已将「${station.name}」加入屏蔽黑名单", Toast.LENGTH_SHORT).show()
    }
}
