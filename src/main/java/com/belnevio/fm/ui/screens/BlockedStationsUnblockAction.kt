/*
 * Binds a station id to onUnblock as a no-argument callback.
 */
package com.belnevio.fm.ui.screens

private class BlockedStationsUnblockAction(
    private val onUnblock: (String) -> Unit,
    private val id: String,
) : Function0<Unit> {
    override fun invoke() {
        onUnblock(id)
    }
}
