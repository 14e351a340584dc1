/*
 * Renders the grid cell at an index as a StationExploreCard for the station at that position in
 * items. Play starts that station through the view model. Add to scenario writes the station into
 * shared state that other code can observe.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.ui.viewmodel.MainViewModel

class ExploreGroupItemContent(
    private val items: List<RadioStation>,
    private val viewModel: MainViewModel,
    private val onBack: () -> Unit,
    private val stationToAddToScenario: MutableState<RadioStation?>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val station = items[index]
        StationExploreCard(
            station = station,
            onPlay = {
                viewModel.playStationFromExplore(station)
                onBack()
            },
            onAddToScenario = {
                stationToAddToScenario.value = station
            }
        )
    }
}
