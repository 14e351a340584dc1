/*
 * Renders the grid cell at an index as a StationExploreCard for the station at that position in
 * items. The card's play and add actions are passed as separate callback objects.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

class ExploreItemContent(
    private val items: List<RadioStation>,
    private val viewModel: MainViewModel,
    private val onBack: () -> Unit,
    private val stationToAddToScenario: MutableState<RadioStation?>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val station = items[index]
        // The play action gets the view model, the station and onBack. The add action gets the
        // station and the shared selection state.
        StationExploreCard(
            station = station,
            onPlay = ExploreItemPlayAction(viewModel, station, onBack),
            onAddToScenario = ExploreItemAddAction(station, stationToAddToScenario)
        )
    }
}
