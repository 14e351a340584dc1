/*
 * Callback bound to one fixed group index, which it passes to the view model when invoked.
 */
package com.belnevio.fm.ui.screens

import com.belnevio.fm.ui.viewmodel.MainViewModel

internal class SetExploreGroupAction(
    private val viewModel: MainViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.setExploreGroupIndex(index)
    }
}
