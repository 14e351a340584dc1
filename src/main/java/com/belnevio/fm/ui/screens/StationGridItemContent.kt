/*
 * Renders one lazy-grid cell for items[index] as a StationActionCard, binding each card callback
 * either to the view model or to renamingStation for that station. Every cell is shown as a
 * favorite, because isFavorite is the constant true.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

class StationGridItemContent(
    private val items: List<RadioStation>,
    private val viewModel: MainViewModel,
    private val onBack: () -> Unit,
    private val context: Context,
    private val renamingStation: MutableState<RadioStation?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val station = items[index]
        StationActionCard(
            station = station,
            isFavorite = true,
            onPlay = PlayStationAndBackAction(viewModel, station, onBack),
            onRemoveFromHistory = RemoveFromHistoryToastAction(viewModel, station, context),
            onRename = RenameStationAction(station, renamingStation),
            onPin = { viewModel.pinFavorite(station.id) },
            onRemoveFavorite = RemoveFavoriteToastAction(viewModel, station, context),
            onBlock = BlockStationToastAction(viewModel, station, context),
        )
    }
}
