/*
 * Resets the radar search by emptying the shared query text, then has the view model clear its
 * radar query and reload initial explore results.
 */
package com.belnevio.fm.ui.screens

import androidx.compose.runtime.MutableState
import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class ClearRadarSearchAction(
    private val viewModel: MainViewModel,
    private val searchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
        viewModel.clearRadarQuery()
        viewModel.loadExploreInitial()
    }
}
