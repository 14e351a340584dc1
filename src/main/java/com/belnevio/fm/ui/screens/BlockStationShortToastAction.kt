/*
 * Wraps blocking one station as a no-argument callback: it calls viewModel.blockStation and then
 * confirms with a toast.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class BlockStationShortToastAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.blockStation(station)
        // The station name is read when the callback is invoked, after the block call returns.
        Toast.makeText(context, "已屏蔽「${station.name}」", Toast.LENGTH_SHORT).show()
    }
}
