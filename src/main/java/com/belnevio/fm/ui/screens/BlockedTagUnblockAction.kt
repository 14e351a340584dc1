/*
 * Binds a tag to onUnblock as a no-argument callback.
 */
package com.belnevio.fm.ui.screens

private class BlockedTagUnblockAction(
    private val onUnblock: (String) -> Unit,
    private val tag: String,
) : Function0<Unit> {
    override fun invoke() {
        onUnblock(tag)
    }
}
