/*
 * Invokes the given play callback at once and adds nothing else.
 */
package com.belnevio.fm.ui.screens

private fun StationPlayAction(onPlay: () -> Unit) {
    onPlay()
}
