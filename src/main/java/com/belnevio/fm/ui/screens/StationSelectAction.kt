/*
 * Binds a station index into a no-argument callback that selects that station.
 */
package com.belnevio.fm.ui.screens

private class StationSelectAction(
    private val onSelectStation: (Int) -> Unit,
    private val index: Int,
) : Function0<Unit> {
    override operator fun invoke() {
        onSelectStation(index)
    }
}
