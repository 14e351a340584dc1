/*
 * Removes one station from favorites by its id through the view model, then shows a short toast
 * that includes the station's name.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import android.widget.Toast
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class RemoveFavoriteToastAction(
    private val viewModel: MainViewModel,
    private val station: RadioStation,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFavorite(station.id)
        Toast.makeText(context, "已取消收藏「${station.name}」", Toast.LENGTH_SHORT).show()
    }
}
