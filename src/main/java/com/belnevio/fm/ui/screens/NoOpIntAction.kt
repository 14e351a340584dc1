/*
 * A singleton callback that accepts an integer and ignores it.
 */
package com.belnevio.fm.ui.screens

private object NoOpIntAction : (Int) -> Unit {
    override fun invoke(index: Int) = Unit
}
