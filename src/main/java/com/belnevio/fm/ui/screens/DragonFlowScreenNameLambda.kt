/*
 * Takes a name string, ignores it and returns Unit, so calling it changes nothing.
 */
package com.belnevio.fm.ui.screens

private object DragonFlowScreenNameLambda : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
