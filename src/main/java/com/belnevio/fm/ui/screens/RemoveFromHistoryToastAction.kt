/*
 * Removes one station from history by its id through the view model, then shows a short toast with
 * its name; both station grids use it.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class RemoveFromHistoryToastAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFromHistory(station.id)
        Toast.makeText(context, "已删除足迹「${station.name}」", Toast.LENGTH_SHORT).show()
    }
}
