/*
 * Holds a callback and runs it unchanged each time it is invoked.
 */
package com.belnevio.fm.ui.screens

private class OpenRadarAction(private val onOpenRadar: () -> Unit) : () -> Unit {
    override fun invoke() { onOpenRadar() }
}
