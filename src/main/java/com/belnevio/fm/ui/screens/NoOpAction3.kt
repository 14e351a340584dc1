/*
 * A singleton no-argument callback whose invoke returns Unit and does nothing.
 */
package com.belnevio.fm.ui.screens

private object NoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
