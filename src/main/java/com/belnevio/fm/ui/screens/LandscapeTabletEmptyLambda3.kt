/*
 * A callback with no arguments whose invoke does nothing at all.
 */
package com.belnevio.fm.ui.screens

private object LandscapeTabletEmptyLambda3 : Function0<Unit> {
    override fun invoke() = Unit
}
