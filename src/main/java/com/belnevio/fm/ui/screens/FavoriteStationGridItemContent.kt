/*
 * Renders one lazy-grid cell for the station at a given index, wiring StationActionCard's
 * callbacks to view-model actions bound to that station. Favorite state comes from
 * favoriteIds.value, read during composition, so a change to that State recomposes the cell with
 * the new flag.
 */
package com.belnevio.fm.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

class FavoriteStationGridItemContent(
    private val items: List<RadioStation>,
    private val favoriteIds: State<Set<String>>,
    private val viewModel: MainViewModel,
    private val onBack: () -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val station = items[index]
        StationActionCard(
            station = station,
            isFavorite = station.id in favoriteIds.value,
            onPlay = PlayStationAndBackAction(viewModel, station, onBack),
            onAddToPlaylist = ToggleFavoriteAction(viewModel, station),
            onRemoveFavorite = RemoveFromHistoryToastAction(viewModel, station, context),
            onBlock = BlockStationShortToastAction(viewModel, station, context),
        )
    }
}
