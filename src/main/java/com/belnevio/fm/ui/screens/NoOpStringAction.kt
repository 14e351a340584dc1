/*
 * A singleton callback that accepts a string and ignores it.
 */
package com.belnevio.fm.ui.screens

private object NoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
